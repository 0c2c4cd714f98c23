/*
 * Pre-initializes UMeng when the process starts; full setup waits for afterPolicyGrant from the
 * script.
 */
package com.cocos.game;

import android.app.Application;

import com.cocos.game.umeng.UMengManager;

public class PuzzleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMengManager.getInstance().preInit(this);
    }
}
