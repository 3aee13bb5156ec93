package com.apprichtap.haptic;

import android.content.Context;

import com.apprichtap.haptic.player.PlayerEventCallback;
import com.apprichtap.haptic.sync.SyncCallback;

import java.io.File;

/**
 * Stand-in for the RichTap haptics SDK's pattern player (the phone's haptic motor cannot be had
 * here). It keeps the source it is given and walks the player states, reporting each change to the
 * registered callback: 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped.
 */
public class RichTapPlayer {
    public static final int IDLE = 0, INITIALIZED = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5;

    private PlayerEventCallback callback;
    public String source;
    public int state = IDLE;
    public int position;
    public float speed = 1f;

    public static RichTapPlayer create(Context context) {
        return new RichTapPlayer();
    }

    public void registerPlayerEventCallback(PlayerEventCallback callback) {
        this.callback = callback;
    }

    public void unregisterPlayerEventCallback() {
        callback = null;
    }

    public void release() {
        source = null;
    }

    public void reset() {
        source = null;
        position = 0;
        setState(IDLE);
    }

    public void setDataSource(File file, int gain, int sampleRate, SyncCallback sync) {
        setDataSource(file.getPath(), gain, sampleRate, sync);
    }

    public void setDataSource(String assetName, int gain, int sampleRate, SyncCallback sync) {
        source = assetName;
        setState(INITIALIZED);
    }

    public void prepare() {
        setState(PREPARED);
    }

    public void start() {
        setState(STARTED);
    }

    public void pause() {
        setState(PAUSED);
    }

    public void stop() {
        setState(STOPPED);
    }

    public void seekTo(int msec) {
        position = msec;
        if (callback != null) {
            callback.onSeekCompleted(msec);
        }
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    /** The stand-in does not decode the pattern, so its length is unknown: 0. */
    public int getDuration() {
        return 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    private void setState(int state) {
        this.state = state;
        if (callback != null) {
            callback.onPlayerStateChanged(state);
        }
    }
}
