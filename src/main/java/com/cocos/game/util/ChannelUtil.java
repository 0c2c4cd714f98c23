package com.cocos.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * The channel that the manifest's UMENG_CHANNEL meta-data names; null when there is none.
     */
    public static String get(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * A string meta-data value of the application in the manifest; null when absent.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
