package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.lib.JsbBridge;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app as a phone runs it, under Robolectric. PuzzleApplication and AppActivity come
 * up from the manifest, then each line of the file that -Dcalls names (a method name, then its
 * params if any) goes through the engine stand-in as the game script sends it. It prints what
 * goes back to the script, each activity started, each toast shown and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void play() throws Exception {
        ShadowLog.getLogs().forEach(log -> System.out.println("log " + log.tag + ": " + log.msg));
        ShadowLog.stream = System.out;
        // The phone's player takes every file as a second of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JsbBridge.script = (name, arg) -> System.out.println("script <- " + name + " " + arg);
        Robolectric.buildActivity(AppActivity.class).setup();
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            System.out.println("script -> " + line.trim());
            call(call[0], call.length > 1 ? call[1] : "");
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + intent.toUri(0));
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * One call of the script's, then the work that it leaves on other threads and the main thread.
     */
    static void call(String method, String params) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        JsbBridge.callByScript(method, params);
        // Work left on other threads is done once each new thread has ended or waits for more.
        for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> !before.contains(thread)
                && thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
