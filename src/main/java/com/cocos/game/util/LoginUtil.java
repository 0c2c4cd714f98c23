package com.cocos.game.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.cocos.game.FyanJsbBridge;
import com.cocos.lib.JsbBridge;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import identifier.IdentifierClient;

/**
 * WeChat login and pay, and the device identifiers; answers reach the script through JsbBridge.
 */
public class LoginUtil {

    private static final LoginUtil INSTANCE = new LoginUtil();
    private static final String SCOPE = "snsapi_userinfo";

    public IWXAPI api;

    /**
     * The SDK's QR-code login, which talks to WeChat's servers.
     */
    public IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();

    private String appId;

    public static LoginUtil getInstance() {
        return INSTANCE;
    }

    public static String readChannel(Context context) {
        return ChannelUtil.get(context);
    }

    /**
     * Registers the app, with the WeChat app id that the manifest names, to WeChat.
     */
    public void regToWx(Activity activity) {
        appId = ChannelUtil.getMetaData(activity, "WX_APP_ID");
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public void wxLogin(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = "wxLogin";
        api.sendReq(req);
    }

    /**
     * Launches the mini program that pays: params is {"userName": its id, "path": its page}.
     */
    public void wxPay(Activity activity, String params) {
        Map<String, Object> map = FyanJsbBridge.jsonToMap(params);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = field(map, "userName");
        req.path = field(map, "path");
        api.sendReq(req);
    }

    /**
     * Pays in the WeChat app: params holds the order's fields as WeChat's app pay names them.
     */
    public void wxNativePay(Activity activity, String params) {
        Map<String, Object> map = FyanJsbBridge.jsonToMap(params);
        PayReq req = new PayReq();
        req.appId = field(map, "appid");
        req.partnerId = field(map, "partnerid");
        req.prepayId = field(map, "prepayid");
        req.packageValue = field(map, "package");
        req.nonceStr = field(map, "noncestr");
        req.timeStamp = field(map, "timestamp");
        req.sign = field(map, "sign");
        api.sendReq(req);
    }

    public void getOAID(Activity activity) {
        String oaid = IdentifierClient.getOAID();
        JsbBridge.sendToScript("getOAID", oaid == null ? "" : oaid);
    }

    public void getIMEI(Activity activity) {
        String imei = null;
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            } catch (SecurityException e) {
                Log.e("LoginUtil", "IMEI not readable", e);
            }
        }
        JsbBridge.sendToScript("getIMEI", imei == null ? "" : imei);
    }

    /**
     * QR-code login: the QR code (PNG, Base64) goes to the script as wxQrcode, then the auth
     * code as onLogin, or the failure as onLoginFail.
     */
    public void authCode(String noncestr, String timestamp, String sign) {
        diffDevOAuth.auth(appId, SCOPE, noncestr, timestamp, sign, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
                JsbBridge.sendToScript("wxQrcode", Base64.encodeToString(imgBuf, Base64.NO_WRAP));
            }

            @Override
            public void onQrcodeScanned() {
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                    JsbBridge.sendToScript("onLogin", authCode);
                } else {
                    JsbBridge.sendToScript("onLoginFail", errCode.toString());
                }
            }
        });
    }

    private static String field(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}
