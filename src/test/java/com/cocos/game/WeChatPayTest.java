/*
 * Drives the game's native payment and login handlers through the script bridge under Robolectric
 * and checks what the script gets back. Each test starts the app and sends wxInit first. Alipay
 * answers come from PayTask's static status, which the After method resets so that no test sees
 * another's setting. Outgoing WeChat requests are read back from the activity's next started
 * intent or from the provider's asked field. Incoming WeChat answers are replayed into
 * WXEntryActivity by answer, which returns only the script lines that answer produced.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.cocos.game.util.LoginUtil;
import com.cocos.game.wxapi.MyDiffDevOAuth;
import com.cocos.game.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    /**
     * bridge.call returns the text the script received for that call, which is what the assertions
     * compare.
     */
    private final BridgeTest bridge = new BridgeTest();
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        bridge.startApp();
        activity = bridge.activity;
        bridge.call("wxInit", "");
    }

    @After
    public void unpaid() {
        // PayTask keeps its status in a static field shared by every test, so it is put back to
        // the default "4000" here; the first assertion of toPayMapsAlipaysAnswer relies on that
        // default.
        PayTask.setResultStatus("4000");
    }

    @Test
    public void toPayMapsAlipaysAnswer() throws Exception {
        // With "4000" the handler reports onPayFail 支付失败, and "6001" gives 取消支付. Only "9000" gives
        // onPay, with the order text that PayTask echoes back as its result.
        assertEquals("onPayFail 支付失败", bridge.call("toPay", "order=1"));
        PayTask.setResultStatus("6001");
        assertEquals("onPayFail 取消支付", bridge.call("toPay", "order=1"));
        PayTask.setResultStatus("9000");
        assertEquals("onPay order=1", bridge.call("toPay", "order=1"));
    }

    @Test
    public void wxLoginWithoutWeChatToasts() throws Exception {
        // No com.tencent.mm package is installed in this test, so login stops at a toast and no
        // intent leaves the app.
        bridge.call("wxLogin", "");
        assertEquals("您还未安装微信，无法授权登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requestsReachWeChat() throws Exception {
        // The stand-in WeChat: its package, launcher, pay entry and provider.
        PackageInfo weChat = new PackageInfo();
        // The three requests below need this setup: the package with its pay-entry metadata, a
        // MAIN/LAUNCHER activity and a provider under the SDK's authority.
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Robolectric.setupContentProvider(BridgeTest.StandInProvider.class, "com.tencent.mm.sdk.comm.provider");

        bridge.call("wxLogin", "");
        // The login intent's extras rebuild a SendAuth.Req, whose scope must be snsapi_userinfo.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat()).scope);

        // The JSON keys partnerid, prepayid, package and noncestr fill partnerId, prepayId,
        // packageValue and nonceStr, and the numeric timestamp 1412000000 comes back as the string
        // timeStamp.
        bridge.call("wxNativePay", "{\"appid\":\"wx-app-id\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2014\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":1412000000,\"sign\":\"s1\"}");
        PayReq pay = new PayReq();
        pay.fromBundle(sentToWeChat());
        assertEquals("1900000109 wx2014 Sign=WXPay n1 1412000000 s1",
                String.join(" ", pay.partnerId, pay.prepayId, pay.packageValue, pay.nonceStr, pay.timeStamp, pay.sign));

        // The mini-program payment goes to the provider rather than to an activity. The recorded
        // query lists wx-app-id, gh_pay and the path, then 0 and an empty string.
        bridge.call("wxPay", "{\"userName\":\"gh_pay\",\"path\":\"pages/pay?order=1\"}");
        assertEquals("/launchWXMiniprogram [wx-app-id, gh_pay, pages/pay?order=1, 0, ]", BridgeTest.StandInProvider.asked);
    }

    /**
     * Each call takes the next intent the activity started, so calls must follow the order the
     * requests went out; it fails unless that intent targets com.tencent.mm.
     */
    private Bundle sentToWeChat() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    @Test
    public void wxAuthCodeSendsTheQrCodeThenTheCodeOrTheFailure() throws Exception {
        StringBuilder asked = new StringBuilder();
        // WeChat's servers, as the QR-code login meets them.
        LoginUtil.getInstance().diffDevOAuth = new MyDiffDevOAuth(activity) {
            @Override
            public boolean auth(String appId, String scope, String noncestr, String timestamp, String sign,
                    OAuthListener listener) {
                asked.append(String.join(" ", appId, scope, noncestr, timestamp, sign));
                listener.onAuthGotQrcode(null, new byte[] {1, 2, 3});
                listener.onAuthFinish("late".equals(noncestr) ? OAuthErrCode.WechatAuth_Err_Timeout
                        : OAuthErrCode.WechatAuth_Err_OK, "code-7");
                return true;
            }
        };
        // The script gets the QR image as wxQrcode and then the login result, on separate lines.
        // The app id and scope are added by the app, and the rest comes from the JSON.
        assertEquals("wxQrcode AQID\nonLogin code-7",
                bridge.call("wxAuthCode", "{\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}"));
        assertEquals("wx-app-id snsapi_userinfo n1 1700000000 s1", asked.toString());
        // A finish that is not OK reports onLoginFail followed by the error code as text.
        assertEquals("wxQrcode AQID\nonLoginFail " + OAuthErrCode.WechatAuth_Err_Timeout,
                bridge.call("wxAuthCode", "{\"noncestr\":\"late\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}"));
    }

    /** What the script receives when WeChat answers with resp. */
    private String answer(BaseResp resp) throws Exception {
        // Builds an incoming message addressed to this app, with WeChat's token key and the
        // serialized response in its bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = new Bundle();
        // The token that WeChat's own answers carry.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        // Clearing here leaves only the lines this answer produced, so "" means the script
        // received nothing.
        bridge.script.clear();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        return String.join("\n", bridge.script);
    }

    @Test
    public void weChatsLoginAnswers() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        assertEquals("onLogin code-1", answer(resp));
        // A cancelled login sends nothing to the script and only shows the toast 取消登录.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("", answer(resp));
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatsMiniProgramPayAnswers() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // A plain "success" reports wxPaySuccess with an empty argument. Otherwise extMsg is read
        // as JSON: code cancel maps to 取消支付, and code fail passes errmsg through.
        resp.extMsg = "success";
        assertEquals("wxPaySuccess ", answer(resp));
        resp.extMsg = "{\"code\":\"cancel\"}";
        assertEquals("wxPayFail 取消支付", answer(resp));
        resp.extMsg = "{\"code\":\"fail\",\"errmsg\":\"no balance\"}";
        assertEquals("wxPayFail no balance", answer(resp));
    }

    @Test
    public void weChatsAppPayAnswers() throws Exception {
        PayResp resp = new PayResp();
        // A fresh PayResp has errCode 0 and reports success. A cancel maps to 取消支付, and other
        // errors pass errStr through.
        assertEquals("wxNativePaySuccess ", answer(resp));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("wxNativePayFail 取消支付", answer(resp));
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        resp.errStr = "order closed";
        assertEquals("wxNativePayFail order closed", answer(resp));
    }
}
