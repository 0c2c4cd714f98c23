/*
 * Robolectric tests of SecurityParams, SecureStorage and FileConfigReader. They check the
 * parameter map built from the app and the device, values sealed into SharedPreferences or into a
 * JSON config file, and which backup file and system property a JSON write removes.
 */
package com.alipay.apmobilesecuritysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.alipay.apmobilesecuritysdk.params.SecurityParams;
import com.alipay.apmobilesecuritysdk.storage.SecureStorage;

import java.io.File;
import java.util.Map;

import config.FileConfigReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildParamsDescribesTheAppAndTheDevice() {
        // The map carries the app's package name as AA1, the device description as AA2 and the
        // caller's appchannel as AA6.
        Map<String, String> params = SecurityParams.buildParams(context, Map.of("appchannel", "store"));
        assertEquals("com.zennovik.jigsawpuzzle", params.get("AA1"));
        // Only a prefix is checked, so whatever follows the OS release can vary.
        assertTrue(params.get("AA2").startsWith(Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE));
        assertEquals("store", params.get("AA6"));
        // When appchannel is missing, AA6 is an empty string rather than absent.
        assertEquals("", SecurityParams.buildParams(context, Map.of()).get("AA6"));
    }

    @Test
    public void aSecureValueComesBackAndIsNotStoredPlain() {
        SecureStorage.writeSecureValue(context, "secure", "token", "s3cret");
        assertEquals("s3cret", SecureStorage.readSecureValue(context, "secure", "token"));
        // The preference holds sealed text, not the plain value.
        assertFalse(context.getSharedPreferences("secure", 0).getString("token", "").contains("s3cret"));
    }

    @Test
    public void missingArgumentsEmptyOrForeignValuesReadAsNull() {
        SecureStorage.writeSecureValue(context, "secure", "token", "s3cret");
        // An empty name or key, or a null context, reads as null instead of throwing.
        assertNull(SecureStorage.readSecureValue(context, "", "token"));
        assertNull(SecureStorage.readSecureValue(context, "secure", ""));
        assertNull(SecureStorage.readSecureValue(null, "secure", "token"));
        // An empty stored string and a value written plainly, without sealing, both read as null.
        context.getSharedPreferences("secure", 0).edit().putString("token", "").putString("plain", "s3cret").commit();
        assertNull(SecureStorage.readSecureValue(context, "secure", "token"));
        assertNull(SecureStorage.readSecureValue(context, "secure", "plain"));
    }

    @Test
    public void jsonValuesComeBackBesideTheFilesOtherKeys() throws Exception {
        FileConfigReader.write("secure.json", "{\"other\":\"kept\"}");
        // Writing a key keeps the file's other entries and stores the value sealed.
        SecureStorage.writeJsonValue("secure.json", "token", "s3cret");
        assertEquals("s3cret", SecureStorage.readJsonValue("secure.json", "token"));
        assertTrue(FileConfigReader.read("secure.json").contains("\"other\":\"kept\""));
        assertFalse(FileConfigReader.read("secure.json").contains("s3cret"));

        // Content that is not JSON does not stop the write, and the value still reads back.
        FileConfigReader.write("secure.json", "not json");
        SecureStorage.writeJsonValue("secure.json", "token", "s3cret");
        assertEquals("s3cret", SecureStorage.readJsonValue("secure.json", "token"));
    }

    @Test
    public void writingJsonDropsTheBackupFileAndTheProperty() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Backups live in .SystemConfig on external storage, which the mounted state set above
        // makes reachable.
        File backups = new File(Environment.getExternalStorageDirectory(), ".SystemConfig");
        assertTrue(new File(backups, "folder.json").mkdirs());
        assertTrue(new File(backups, "secure.json").createNewFile());
        System.setProperty("secure.json", "old");

        SecureStorage.writeJsonValue("secure.json", "token", "s3cret");
        // folder.json is a directory and has to survive the write, while the plain file
        // secure.json is deleted.
        SecureStorage.writeJsonValue("folder.json", "token", "s3cret");
        assertFalse(new File(backups, "secure.json").exists());
        assertTrue(new File(backups, "folder.json").isDirectory());
        assertNull(System.getProperty("secure.json"));
    }
}
