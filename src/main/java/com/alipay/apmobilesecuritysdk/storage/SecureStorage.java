/*
 * Stores and reads encrypted string values under a config name through two backends: a
 * Context-based config store (readSecureValue/writeSecureValue) and a file holding one JSON object
 * (readJsonValue/writeJsonValue). Values are encrypted with CryptoUtils.getKey() on write and
 * decrypted with the same key on read. All four methods catch every Throwable, so failures show up
 * only as a null result or a silent no-op. The JSON pair locks on SecureStorage.class, so one
 * write's read-modify-write of the file cannot interleave with another JSON read or write.
 */
package com.alipay.apmobilesecuritysdk.storage;

import android.content.Context;
import android.os.Environment;

import config.ConfigStore;
import config.ExternalStorageChecker;
import config.FileConfigReader;

import crypto.CryptoUtils;

import util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecureStorage {

    /**
     * 从Context的配置中获取指定key的值，并进行解密
     */
    public static String readSecureValue(Context context, String configName, String key) {

        // A null context, or an empty config name or key, returns null without touching storage.
        if (null == context) {
            return null;
        }

        if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
            return null;
        }

        String value = null;

        try {
            // 读取配置
            String encryptedValue = ConfigStore.getString(context, configName, key, "");
            // The lookup's default is an empty string, so an absent key and an empty stored value
            // both give null here rather than reaching decrypt.
            if (StringUtils.isEmpty(encryptedValue)) {
                return null;
            }

            // 解密
            value = CryptoUtils.decrypt(CryptoUtils.getKey(), encryptedValue);
        } catch (Throwable ignore) {
        }

        // Still null if decrypt throws, since value is only assigned once decrypt returns.
        return value;
    }

    /**
     * 读取JSON配置，并尝试用key来从中获取String类型的value，并进行解密
     */
    public static String readJsonValue(String configName, String key) {
        synchronized (SecureStorage.class) {
            if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
                return null;
            }

            try {

                String config = FileConfigReader.read(configName);
                if (StringUtils.isEmpty(config)) {
                    return null;
                }

                // JSONObject.getString throws when the key is missing; the catch turns that into a
                // null return.
                String encryptedValue = new JSONObject(config).getString(key);
                if (StringUtils.isEmpty(encryptedValue)) {
                    return null;
                }

                // 解密
                return CryptoUtils.decrypt(CryptoUtils.getKey(), encryptedValue);
            } catch (Throwable ignore) {
            }

            return null;
        }
    }

    /**
     * 将key-value加密后以配置的名字进行配置管理
     */
    public static void writeSecureValue(Context context, String config, String key, String value) {

        if (StringUtils.isEmpty(config) || StringUtils.isEmpty(key)) {
            return;
        }

        if (null == context) {
            return;
        }

        try {
            // 加密
            String encryptedValue = CryptoUtils.encrypt(CryptoUtils.getKey(), value);
            Map<String, String> keyValues = new HashMap<>();
            keyValues.put(key, encryptedValue);
            ConfigStore.putAll(context, config, keyValues);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 将加密后的value放入JSON配置，并清除系统属性和外部存储中的同名配置
     */
    public static void writeJsonValue(String configName, String key, String value) {
        synchronized (SecureStorage.class) {
            if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
                return;
            }

            try {
                // 读取原始
                JSONObject jsonObject = new JSONObject();
                // The existing object is loaded first so writing one key keeps the others; content
                // that does not parse as JSON is replaced by an empty object, which drops its old
                // keys.
                String config = FileConfigReader.read(configName);
                if (StringUtils.isNotEmpty(config)) {
                    try {
                        jsonObject = new JSONObject(config);
                    } catch (Exception ignore) {
                        jsonObject = new JSONObject();
                    }
                }

                // 加密
                String encryptedValue = CryptoUtils.encrypt(CryptoUtils.getKey(), value);
                jsonObject.put(key, encryptedValue);

                String json = jsonObject.toString();
                // The whole object is written back, e.g. {"a":"x"} plus key b becomes
                // {"a":"x","b":<encrypted value>}.
                FileConfigReader.write(configName, json);

                try {
                    // Clears a system property with the same name; a failure here is ignored so
                    // the external-storage cleanup below still runs.
                    System.clearProperty(configName);
                } catch (Throwable th) {
                }
                if (ExternalStorageChecker.isAvailable()) {
                    // Deletes .SystemConfig/<configName> under external storage only when storage
                    // is available and the path is a regular file; a directory of that name is
                    // left alone.
                    String backup = ".SystemConfig" + File.separator + configName;
                    try {
                        if (ExternalStorageChecker.isAvailable()) {
                            File backupFile = new File(Environment.getExternalStorageDirectory(), backup);
                            if (backupFile.exists() && backupFile.isFile()) {
                                backupFile.delete();
                            }

                        }
                    } catch (Exception ignore) {
                    }
                }
            } catch (Throwable ignore) {
            }

        }
    }
}
