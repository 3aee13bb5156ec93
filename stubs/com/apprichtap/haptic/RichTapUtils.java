package com.apprichtap.haptic;

import android.content.Context;

import com.apprichtap.haptic.sync.SyncCallback;

import java.io.File;

/**
 * Stand-in for the RichTap haptics SDK's effect player (the phone's haptic motor cannot be had
 * here). It reports RichTap as supported and keeps what it is asked to play until stop() or quit():
 * {@link #playing} holds the pattern (or file path), {@link #gain} the gain, and a synced play
 * reads the position and duration of the media it follows from its SyncCallback.
 */
public class RichTapUtils {
    private static RichTapUtils instance;

    public Context context;
    public boolean switched = true;
    public int gain = 255;
    public String playing;
    public int syncPosition;
    public int syncDuration;

    public static synchronized RichTapUtils getInstance() {
        if (instance == null) {
            instance = new RichTapUtils();
        }
        return instance;
    }

    public boolean isSupportedRichTap() {
        return true;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void quit() {
        stop();
        context = null;
    }

    public boolean isHapticSwitched() {
        return switched;
    }

    public void switchHaptic(boolean open) {
        switched = open;
        if (!open) {
            stop();
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void playExtPrebaked(int strength, int id) {
        play("prebaked " + id + " " + strength);
    }

    public void playHaptic(String content, int type) {
        play(content);
    }

    public void playHaptic(String content, int type, int count) {
        play(content);
    }

    public void playHaptic(String content, int type, int gainAdjust, int sampleRate, int count) {
        play(content);
    }

    public void playHaptic(String content, int type, int count, SyncCallback callback) {
        play(content);
        sync(callback);
    }

    public void playHaptic(File file, int type) {
        play(file.getPath());
    }

    public void playHaptic(File file, int type, int count) {
        play(file.getPath());
    }

    public void playHaptic(File file, int type, int gainAdjust, int sampleRate, int count) {
        play(file.getPath());
    }

    public void playHaptic(File file, int type, int count, SyncCallback callback) {
        play(file.getPath());
        sync(callback);
    }

    public void sendLoopParameter(int gain, int sampleRate, int count) {
        this.gain = gain;
    }

    public void sendLoopParameter(int gain, int sampleRate) {
        this.gain = gain;
    }

    public void stop() {
        playing = null;
    }

    private void play(String what) {
        if (switched) {
            playing = what;
        }
    }

    private void sync(SyncCallback callback) {
        if (playing != null) {
            syncDuration = callback.getDuration();
            syncPosition = callback.getCurrentPosition();
        }
    }
}
