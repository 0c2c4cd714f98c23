/*
 * Robolectric tests that drive the app through the script bridge. Each test starts AppActivity,
 * sends calls through Phone.call the way the game script does, and checks what the bridge sends
 * back, along with UMeng's log lines, started activities, the identifier provider and media
 * playback.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.cocos.lib.JsbBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The authority of the identifier provider that IdentifierClient queries; one test registers
     * StandInProvider under it.
     */
    static final String OAID_AUTHORITY = "com.vivo.vms.IdProvider";

    final List<String> script = new ArrayList<>();
    AppActivity activity;

    @Before
    public void startApp() {
        // Every message the bridge sends to the script lands in the script list as the name, a
        // space, then the argument.
        JsbBridge.script = (name, arg) -> script.add(name + " " + arg);
        // setup runs onCreate, which starts the bridge, so calls can reach native services from
        // this point on.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** What the script receives for one call. */
    String call(String method, String params) throws Exception {
        // Clearing the list first keeps only this call's answers, and several answers are joined
        // with newlines.
        script.clear();
        Phone.call(method, params);
        return String.join("\n", script);
    }

    @Test
    public void appInfoAndMarketInfoCarryTheManifestsValuesAndAKeptToken() throws Exception {
        // appInfo answers with its name, a space, then a JSON object, so the prefix is cut off
        // before parsing.
        JSONObject info = new JSONObject(call("appInfo", "").substring("appInfo ".length()));
        assertEquals("official", info.getString("channel"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals("getMarketInfo official", call("getMarketInfo", ""));

        // A second activity has to report the same deviceToken, so the token must outlive the
        // activity that created it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(call("appInfo", "").contains("\"deviceToken\":\"" + info.getString("deviceToken") + "\""));
    }

    @Test
    public void eventsReachUMengAndEmptyParamsAreIgnored() throws Exception {
        // The calls with empty params get no entry in the log list below, so they must be ignored.
        call("onEvent", "");
        call("onEventWithAttr", "");
        call("onEvent", "level_start");
        call("onEventWithAttr", "{\"eventID\":\"level_end\",\"attr\":{\"level\":3}}");
        call("afterPolicyGrant", "");
        List<String> received = ShadowLog.getLogsForTag("UMeng").stream().map(log -> log.msg).collect(Collectors.toList());
        // preInit is logged before any event, so it ran when the app came up, while init appears
        // only after afterPolicyGrant, with device type 1 for a phone.
        assertEquals(List.of("preInit appkey=umeng-app-key channel=official", "onEvent level_start",
                "onEventObject level_end {level=3}", "init appkey=umeng-app-key channel=official deviceType=1"), received);
    }

    @Test
    public void oaidIsReadAfterTheGrantAndFollowsItsChanges() throws Exception {
        Robolectric.setupContentProvider(StandInProvider.class, OAID_AUTHORITY);
        StandInProvider.value = "oaid-1";
        // No client has started before the grant, so getOAID sends an empty string.
        assertEquals("getOAID ", call("getOAID", ""));
        call("afterPolicyGrant", "");
        assertEquals("getOAID oaid-1", call("getOAID", ""));

        StandInProvider.value = "oaid-2";
        // Notifying the OAID URI has to make the client query the provider again.
        activity.getContentResolver().notifyChange(Uri.parse("content://" + OAID_AUTHORITY + "/IdentifierId/OAID"), null);
        assertEquals("getOAID oaid-2", call("getOAID", ""));
    }

    @Test
    public void noOaidOnADeviceWithoutTheProvider() throws Exception {
        // With no provider registered, the query gets no row and getOAID answers with an empty
        // string.
        call("afterPolicyGrant", "");
        assertEquals("getOAID ", call("getOAID", ""));
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() throws Exception {
        // The IMEI is set but the permission is not yet granted, so the first answer is empty.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        assertEquals("getIMEI ", call("getIMEI", ""));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("getIMEI 860000000000001", call("getIMEI", ""));
    }

    @Test
    public void openUrlOutSideStartsAView() throws Exception {
        call("openUrlOutSide", "https://example.com/privacy");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/privacy", intent.getDataString());
    }

    @Test
    public void theRecordingIsSentAndPlayed() throws Exception {
        // Every source counts as one second long, so prepare succeeds without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        call("startRecord", "");
        // stopRecord answers as recordResult with the file's path, which ends in files/record.aac.
        String path = call("stopRecord", "").substring("recordResult ".length());
        assertTrue(path.endsWith("/files/record.aac"));
        call("startPlay", "");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
    }

    /** Another app's provider: it answers each query with value, and keeps what the last one asked. */
    public static class StandInProvider extends ContentProvider {
        static volatile String value;
        static volatile String asked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            asked = uri.getPath() + " " + Arrays.toString(args);
            // A single column named value, which IdentifierClient reads by that name.
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
