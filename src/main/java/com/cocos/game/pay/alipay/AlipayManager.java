/*
 * Starts an Alipay payment for an order string on a thread of its own, then reports the outcome to
 * a PayCallback according to the result's resultStatus code.
 */
package com.cocos.game.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cocos.game.pay.PayCallback;

import java.util.Map;

public class AlipayManager {

    private static final AlipayManager INSTANCE = new AlipayManager();

    public static AlipayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs Alipay's payment off the main thread: resultStatus 9000 is paid, 6001 cancelled by
     * the user, any other a failure.
     */
    public void pay(Activity activity, String orderInfo, PayCallback callback) {
        // Each call starts a new thread, so the callback also runs off the caller's thread, and a
        // caller that updates the UI has to post back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment finishes in Alipay, which is why it cannot run on
                // the calling thread.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String resultStatus = result.get("resultStatus");
                if ("9000".equals(resultStatus)) {
                    callback.onSuccess(result.get("result"));
                } else if ("6001".equals(resultStatus)) {
                    callback.onCancel();
                } else {
                    // The memo text is passed as it stands, which is null when the result map
                    // holds no memo entry.
                    callback.onFail(result.get("memo"));
                }
            }
        }).start();
    }
}
