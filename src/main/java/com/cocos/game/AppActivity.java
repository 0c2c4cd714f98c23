package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: from here on the game script's calls reach the native services.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FyanJsbBridge.start(this);
    }
}
