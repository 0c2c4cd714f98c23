/*
 * Keeps one recorder and one player for the whole app, and both use a single AAC file in the app's
 * files folder, so each recording replaces the one before it. startRecord has to come before
 * stopRecord, which stops the recorder, releases it and returns the path, and startPlaying replays
 * whatever that file holds.
 */
package com.cocos.game.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one file of the app's, and plays the last recording.
 */
public class AudioUtil {

    private static final String TAG = "AudioUtil";
    private static AudioUtil instance;

    private final String filePath;
    private MediaRecorder recorder;
    private MediaPlayer player;

    private AudioUtil(Context context) {
        filePath = new File(context.getFilesDir(), "record.aac").getAbsolutePath();
    }

    public static synchronized AudioUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton can
            // outlive an activity without holding on to it.
            instance = new AudioUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void startRecord() {
        // A fresh recorder is made on each call, because stopRecord releases the previous one and
        // sets it to null.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
            Log.i(TAG, "recording into " + filePath);
        } catch (IOException e) {
            Log.e(TAG, "startRecord", e);
        }
    }

    /**
     * Stops the recording and gives its file's path.
     */
    public String stopRecord() {
        // Requires an earlier startRecord, because recorder is null otherwise.
        recorder.stop();
        recorder.release();
        recorder = null;
        return filePath;
    }

    public void startPlaying() {
        // The previous player is released before it is replaced, so repeated plays don't
        // accumulate players.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            Log.i(TAG, "playing " + filePath);
        } catch (IOException e) {
            Log.e(TAG, "startPlaying", e);
        }
    }
}
