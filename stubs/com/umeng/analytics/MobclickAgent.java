/*
 * Stand-in for UMeng's SDK, which no registry serves: it logs the events it receives under the
 * tag "UMeng" and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventID) {
        Log.i("UMeng", "onEvent " + eventID);
    }

    public static void onEventObject(Context context, String eventID, Map<String, Object> map) {
        Log.i("UMeng", "onEventObject " + eventID + " " + map);
    }
}
