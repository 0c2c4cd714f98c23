/*
 * Implements the SDK's diffdev OAuth interface with methods that do nothing. auth and stopAuth
 * always return false, and the listener and detach methods are empty. No listener is ever stored
 * or called, and the activity passed in is only kept in a field.
 */
package com.cocos.game.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

public class MyDiffDevOAuth implements IDiffDevOAuth {

    private Activity activity;

    public MyDiffDevOAuth(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean auth(String appId, String scope, String noncestr, String timestamp, String sign, OAuthListener oAuthListener) {
        return false;
    }

    @Override
    public boolean stopAuth() {
        return false;
    }

    @Override
    public void addListener(OAuthListener oAuthListener) {

    }

    @Override
    public void removeListener(OAuthListener oAuthListener) {

    }

    @Override
    public void removeAllListeners() {

    }

    @Override
    public void detach() {

    }

}
