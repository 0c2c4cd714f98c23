package com.cocos.game.umeng;

import android.content.Context;

import com.cocos.game.util.ChannelUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Hands the app's analytics to UMeng, with the app key and channel that the manifest names.
 */
public class UMengManager {

    private static final UMengManager INSTANCE = new UMengManager();

    public static UMengManager getInstance() {
        return INSTANCE;
    }

    /**
     * At process start: UMeng's pre-init, which collects nothing.
     */
    public void preInit(Context context) {
        UMConfigure.preInit(context, getAppKey(context), ChannelUtil.get(context));
    }

    /**
     * After the user has granted the privacy policy.
     */
    public void init(Context context) {
        UMConfigure.init(context, getAppKey(context), ChannelUtil.get(context), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void onEvent(Context context, String eventId, Map attributes) {
        MobclickAgent.onEventObject(context, eventId, attributes);
    }

    private static String getAppKey(Context context) {
        return ChannelUtil.getMetaData(context, "UMENG_APPKEY");
    }
}
