/*
 * Stand-in for the Cocos engine's JsbBridge (the engine is not served): it joins the game script
 * and native code. callByScript is a call into native as the game script makes it; what native
 * sends back reaches the script's receiver, script.
 */
package com.cocos.lib;

public class JsbBridge {

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;

    /** The game script's side: it receives each sendToScript. */
    public static ICallback script;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }

    public static void sendToScript(String arg0, String arg1) {
        if (script != null) {
            script.onScript(arg0, arg1);
        }
    }
}
