/*
 * Routes named messages from the game script layer to native Android features and replies by name
 * through JsbBridge.sendToScript. start installs one callback that compares methodName against a
 * fixed set of names and runs the matching branch: app info, analytics setup and events, opening a
 * URL, Alipay and WeChat payment, WeChat login and auth, device identifiers, channel lookup and
 * audio recording. Branches that need a payload do nothing when params is empty. jsonToMap turns
 * JSON payloads into nested maps for the branches that read fields.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cocos.game.pay.PayCallback;
import com.cocos.game.pay.alipay.AlipayManager;
import com.cocos.game.umeng.UMengManager;
import com.cocos.game.util.AudioUtil;
import com.cocos.game.util.ChannelUtil;
import com.cocos.game.util.DeviceTokenUtil;
import com.cocos.game.util.LoginUtil;
import com.cocos.lib.JsbBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import analytics.AnalyticsInitializer;

public class FyanJsbBridge {


    /**
     * 返回应用程序版本名称
     */
    private static String getAppVersion(Context context) {
        // Returns an empty string when the package lookup throws NameNotFoundException; other
        // exceptions are not caught.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static boolean isWechatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        //通过包名获得微信信息
        try {
            // Used only as a presence test: the lookup throws NameNotFoundException when
            // com.tencent.mm is not installed, so its return value is ignored.
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Converts a JSON object string into a HashMap, recursing into nested objects so
     * {"attr":{"k":1}} yields attr as a Map; arrays stay JSONArray and JSON null stays
     * JSONObject.NULL. Empty input gives an empty map, and a parse failure returns whatever
     * entries were collected before it, instead of throwing.
     */
    public static Map<String, Object> jsonToMap(String content) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);

                    if (value instanceof JSONObject) {
                        value = jsonToMap(value.toString());
                    }
                    map.put(key, value);
                }
            } catch (Exception e) {
                return map;
            }
            return map;
        } else {
            return map;
        }
    }

    /**
     * 开始监听jsb事件
     */
    public static void start(Activity app) {
        // The handler is a chain of separate if blocks, not else-if, so each name is compared on
        // every call; since all names differ, at most one branch runs.
        JsbBridge.setCallback((methodName, params) -> {
            if (methodName.equals("appInfo")) {
                Map<String, Object> map = new HashMap<>();
                map.put("deviceToken", DeviceTokenUtil.get(app));
                map.put("channel", ChannelUtil.get(app));
                map.put("version", getAppVersion(app));
                // Built from a Map, so the script receives one JSON object with deviceToken,
                // channel and version keys.
                JSONObject jsonObject = new JSONObject(map);
                JsbBridge.sendToScript("appInfo", jsonObject.toString());
            }
            // Full analytics setup happens only when the script sends this message; the
            // Application only pre-initializes UMeng.
            if (methodName.equals("afterPolicyGrant")) {
                UMengManager.getInstance().init(app);
                AnalyticsInitializer.init(app.getApplication());
            }
            if (methodName.equals("onEvent") && !TextUtils.isEmpty(params)) {
                UMengManager.getInstance().onEvent(app, params);
            }
            if (methodName.equals("onEventWithAttr") && !TextUtils.isEmpty(params)) {
                Map<String, Object> map = jsonToMap(params);
                // The casts require eventID to be a JSON string and attr a JSON object, which
                // jsonToMap has turned into a Map; a missing field gives null.
                String eventID = (String) map.get("eventID");
                Map attr = (Map) map.get("attr");
                UMengManager.getInstance().onEvent(app, eventID, attr);
            }
            if (methodName.equals("openUrlOutSide") && !TextUtils.isEmpty(params)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // params itself is used as the URI, and ACTION_VIEW leaves the choice of handling
                // app to the system.
                intent.setData(Uri.parse(params));
                app.startActivity(intent);
            }
            if (methodName.equals("toPay") && !TextUtils.isEmpty(params)) {
                // Results arrive through the callback: success forwards the raw result as onPay,
                // failure and cancel both send onPayFail with a fixed message, and the onPay
                // callback sends nothing.
                AlipayManager.getInstance().pay(app, params, new PayCallback() {
                    @Override
                    public void onSuccess(String str) {
                        Log.e("pay-->", ">>>>>>>>>>" + str);
                        JsbBridge.sendToScript("onPay", str);
                    }

                    @Override
                    public void onFail(String str) {
                        JsbBridge.sendToScript("onPayFail", "支付失败");
                    }

                    @Override
                    public void onCancel() {
                        JsbBridge.sendToScript("onPayFail", "取消支付");

                    }

                    @Override
                    public void onPay(String str) {

                    }
                });
            }
            if (methodName.equals("wxLogin")) {
                // Checks for the WeChat package first, so the user gets a toast instead of a login
                // attempt.
                if (isWechatInstalled(app.getApplicationContext())) {
                    LoginUtil.getInstance().wxLogin(app);
                } else {
                    toast(app, "您还未安装微信，无法授权登录");
                }
            }
            if (methodName.equals("wxInit")) {
                LoginUtil.getInstance().regToWx(app);
            }

            if (methodName.equals("wxPay") && !TextUtils.isEmpty(params)) {
                LoginUtil.getInstance().wxPay(app, params);
            }

            if (methodName.equals("wxNativePay") && !TextUtils.isEmpty(params)) {
                LoginUtil.getInstance().wxNativePay(app, params);
            }

            if (methodName.equals("getOAID")) {
                LoginUtil.getInstance().getOAID(app);
            }

            if (methodName.equals("getIMEI")) {
                LoginUtil.getInstance().getIMEI(app);
            }

            if (methodName.equals("getMarketInfo")) {
                String channel = LoginUtil.readChannel(app);
                // A null channel is sent as an empty string, so the script still gets a
                // getMarketInfo reply.
                channel = channel == null ? "" : channel;
                JsbBridge.sendToScript("getMarketInfo", channel);
            }

            //语音
            if (methodName.equals("startRecord")) {
                AudioUtil.getInstance(app).startRecord();
            }

            if (methodName.equals("stopRecord")) {
                // Whatever path stopRecord returns is forwarded to the script as recordResult.
                String filePath = AudioUtil.getInstance(app).stopRecord();
                JsbBridge.sendToScript("recordResult", filePath);
            }

            if (methodName.equals("startPlay")) {
                AudioUtil.getInstance(app).startPlaying();
            }

            if (methodName.equals("wxAuthCode")) {
                Log.e("wxauth", ">>>>>>>>>>>>wxAuthCode:" + params);
                if (!TextUtils.isEmpty(params)) {
                    Map<String, Object> map = jsonToMap(params);
                    // Each field is cast to String, so the script must send noncestr, timestamp
                    // and sign as JSON strings; a numeric timestamp such as 1700000000 would fail
                    // the cast.
                    String noncestr = (String) map.get("noncestr");
                    String timestamp = (String) map.get("timestamp");
                    String sign = (String) map.get("sign");
                    LoginUtil.getInstance().authCode(noncestr, timestamp, sign);
                }
            }
        });
    }


    private static void toast(Activity activity, String msg) {
        Context applicationContext = activity.getApplicationContext();
        // Posts the toast to the UI thread, so toast works whichever thread calls it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
