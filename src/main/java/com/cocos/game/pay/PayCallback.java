/*
 * Receives a payment's outcome; AlipayManager calls onSuccess, onCancel or onFail.
 */
package com.cocos.game.pay;

public interface PayCallback {

    void onSuccess(String str);

    void onFail(String str);

    void onCancel();

    void onPay(String str);
}
