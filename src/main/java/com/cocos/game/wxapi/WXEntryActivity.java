/*
 * Receives the results that the SDK sends back to the app and forwards them to the game script
 * layer through JsbBridge. onCreate passes the launch intent to the shared API held by LoginUtil,
 * which then calls onResp. onResp picks a branch by response type: a mini-program launch carries a
 * payment outcome in its extra message, a native payment result carries an error code, and every
 * other type is handled as login. Each branch either sends a named script event or shows a toast,
 * and the activity then finishes itself.
 */
package com.cocos.game.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cocos.game.FyanJsbBridge;
import com.cocos.game.util.LoginUtil;
import com.cocos.lib.JsbBridge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Posts the toast to the UI thread, so it works from any thread. The application context lets
     * the toast outlive this activity, which calls finish() right after onResp.
     */
    private void toast(final String msg){
        final Context appContext = getApplicationContext();
        WXEntryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handing the intent to the API is what leads to onReq or onResp. Without it no result
        // would be reported and finish() would never run.
        LoginUtil.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp.getType() ==  ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM ){//小程序
            String msg = "";
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =launchMiniProgramResp.extMsg;
            // A null or empty extMsg skips all parsing and is reported as wxPaySuccess by the else
            // branch below.
            if(null != extraData && !extraData.isEmpty()) {
                Log.e("WXTest", ">>>>>>获取到的微信支付结果：" + extraData);
                Map<String, Object> dataMap = FyanJsbBridge.jsonToMap(extraData);

                // Success is either the bare text "success" or a parsed code of "success". Cancel
                // is any text containing "cancel" or a code of "cancel". For example,
                // {"code":"fail","errmsg":"x"} reaches the last branch and sends "x" with
                // wxPayFail.
                if ("success".equals(extraData) || "success".equals(dataMap.get("code"))) {
                    JsbBridge.sendToScript("wxPaySuccess", "");
                } else if (extraData.contains("cancel") || "cancel".equals(dataMap.get("code"))) {
                    JsbBridge.sendToScript("wxPayFail", "取消支付");
                } else {
                    msg = "";
                    if (dataMap.containsKey("errmsg") && null != dataMap.get("errmsg")) {
                        msg = dataMap.get("errmsg").toString();
                    }
                    JsbBridge.sendToScript("wxPayFail", msg);
                }
            }else{
                JsbBridge.sendToScript("wxPaySuccess", "");
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK and ERR_USER_CANCEL get their own events. Any other code forwards the
            // SDK's errStr as the failure message.
            switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                JsbBridge.sendToScript("wxNativePaySuccess", "");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("WXTest", "onResp ERR_USER_CANCEL ");
                JsbBridge.sendToScript("wxNativePayFail", "取消支付");
                break;
            default:
                Log.i("WXTest", "onResp default errCode " + baseResp.errCode);
                JsbBridge.sendToScript("wxNativePayFail", baseResp.errStr);
                break;
            }
        } else {
            // Only a successful SendAuth.Resp reaches the script, as the onLogin event with its
            // auth code. Denied, cancelled and other errors only show a toast, so the script is
            // never told that login failed.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i("WXTest", "onResp ERR_AUTH_DENIED");
                    toast("授权登录失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i("WXTest", "onResp ERR_USER_CANCEL ");
                    toast("取消登录");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("WXTest", "onResp OK");
                    if (baseResp instanceof SendAuth.Resp) {
                        SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                        final String code = resp.code;
                        Log.i("WXTest", "onResp code = " + code);
                        JsbBridge.sendToScript("onLogin", code);
                    }
                    break;
                default:
                    Log.i("WXTest", "onResp default errCode " + baseResp.errCode);
                    toast("授权登录失败");
                    break;
            }
        }
        // Runs after every branch, so the entry activity closes once it has handled a single
        // response.
        finish();
    }
}
