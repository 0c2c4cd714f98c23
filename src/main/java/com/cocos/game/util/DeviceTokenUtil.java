package com.cocos.game.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceTokenUtil {

    /**
     * The device's token: made on the first call, then kept in the app's preferences.
     */
    public static synchronized String get(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String token = preferences.getString("deviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("deviceToken", token).commit();
        }
        return token;
    }
}
