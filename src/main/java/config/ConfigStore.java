/*
 * Reads one string from, and writes a whole map of strings into, a private SharedPreferences file
 * named by the caller.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept in the app's SharedPreferences of the given name.
 */
public final class ConfigStore {

    public static String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putAll(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously and applies all the puts together, and an entry whose value
        // is null removes that key.
        editor.commit();
    }
}
