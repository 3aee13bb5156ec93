/*
 * Wraps the RichTap haptics library for native game code. initialize() publishes the instance,
 * takes the RichTapUtils singleton only when the device reports RichTap support, and registers
 * with native. Effect calls go through richTapUtils and return false, or 0 for the sync variants,
 * when support was absent. Player calls need initPlayer() first and return false while no player
 * exists. Player events and sync position and duration queries are forwarded to native code, keyed
 * by ids taken from the playCallbackId counter.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.apprichtap.haptic.RichTapPlayer;
import com.apprichtap.haptic.RichTapUtils;
import com.apprichtap.haptic.player.PlayerEventCallback;
import com.apprichtap.haptic.sync.SyncCallback;

import java.io.File;

public class Haptics {

    public static String TAG = "Messiah Haptics";
    private Activity mActivity;

    /**
     * Advanced by each sync playback and each setDataSource call. Because it starts at 0, the
     * first id handed out is 1 and 0 can signal "not played".
     */
    private int playCallbackId = 0;
    static public Haptics getInstance()
    {
        if (instance == null)
        {
            Log.e(TAG, "instance is null");
        }
        return instance;
    }

    /**
     * Assigned by initialize(); getInstance() logs and returns null before that.
     */
    public static Haptics instance = null;

    private RichTapUtils richTapUtils = null;
    private RichTapPlayer richTapPlayer = null;

    public Haptics(Activity activity) {
        mActivity = activity;
    }

    public void initialize() {
        instance = this;
        // Only fetches the singleton; initialising it with the Activity is done separately by
        // initInstance().
        if (isSupportedRichTap()) {
            richTapUtils = RichTapUtils.getInstance();
        }
        NativeRegisterClass();
    }

    /**
     * Quits the utils and releases any player, logging and swallowing exceptions. richTapUtils
     * stays non-null, so later effect calls still reach it.
     */
    public void StopHaptics() {
        try{
            if(richTapUtils != null){
                richTapUtils.quit();
            }
            if (richTapPlayer != null) {
                releasePlayer();
            }
        } catch (Exception e){
            Log.e(TAG, "call stop error");
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the library counts as unsupported and returns false.
     */
    public boolean isSupportedRichTap(){
        try {
            return RichTapUtils.getInstance().isSupportedRichTap();
        } catch (Exception e){
            Log.e(TAG, "call isSupportedRichTap error");
            e.printStackTrace();
            return false;
        }
    }

    public boolean initInstance() {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.init(mActivity);
        return true;
    }

    public boolean initPlayer() {
        // Fails without support and refuses to create a second player while one exists; call
        // releasePlayer() first to replace it.
        if (richTapUtils == null || richTapPlayer != null) {
            return false;
        }
        richTapPlayer = RichTapPlayer.create(mActivity);
        if (richTapPlayer == null){
            return false;
        }
        // State changes and seek completions go to native code; errors are only logged.
        PlayerEventCallback m_playerCallback = new PlayerEventCallback(){
            @Override
            public void onPlayerStateChanged(int stateId){
                NativeOnPlayerStateChanged(stateId);
            }

            @Override
            public void onSeekCompleted(int cbId){
                NativeOnPlayerSeekCompleted(cbId);
            }
            @Override
            public void onError(int cbId){
                Log.e(TAG, String.format("richTapPlayer onError: %d", cbId));
            }
        };
        richTapPlayer.registerPlayerEventCallback(m_playerCallback);

        return true;
    }

    public boolean releasePlayer() {
        if (richTapPlayer == null) {
            return false;
        }
        // The callback is unregistered before release, and the field is nulled so initPlayer() can
        // create a new player.
        richTapPlayer.unregisterPlayerEventCallback();
        richTapPlayer.release();
        richTapPlayer = null;
        return true;
    }

    public boolean isHapticSwitched() {
        if (richTapUtils == null) {
            return false;
        }
        return richTapUtils.isHapticSwitched();
    }

    public boolean switchHaptic(boolean open) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.switchHaptic(open);
        return true;
    }

    public boolean playExtPrebaked(int strength, int id) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.playExtPrebaked(strength, id);
        return true;
    }

    public boolean setGain(int gain) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.setGain(gain);
        return true;
    }

    public boolean playHaptic(String content, int type) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.playHaptic(content, type);
        return true;
    }
    public boolean playHaptic(String content, int type, int count) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.playHaptic(content, type, count);
        return true;
    }
    public boolean playHaptic(String content, int type, int gainAdjust, int sampleRate, int count) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.playHaptic(content, type, gainAdjust, sampleRate, count);
        return true;
    }
    public int playHapticWithSync(String content, int type, int count) {
        if (richTapUtils == null) {
            return 0;
        }

        // Each playback captures its own id, so native code can tell which playback a position or
        // duration query belongs to. For example, the third sync call returns 3 and its callbacks
        // ask native with 3.
        playCallbackId += 1;
        int cbId = playCallbackId;
        SyncCallback callback = new SyncCallback(){
            @Override
            public int getCurrentPosition(){
                return NativeOnGetCurrentPosition(cbId);
            }

            @Override
            public int getDuration(){
                return NativeOnGetDuration(cbId);
            }
        };
        richTapUtils.playHaptic(content, type, count, callback);
        return cbId;
    }
    public boolean playHapticFile(String filePath, int type) {
        if (richTapUtils == null) {
            return false;
        }
        // The path is wrapped as given, with no existence check here.
        File file = new File(filePath);
        richTapUtils.playHaptic(file, type);
        return true;
    }

    public boolean playHapticFile(String filePath, int type, int count) {
        if (richTapUtils == null) {
            return false;
        }
        File file = new File(filePath);
        richTapUtils.playHaptic(file, type, count);
        return true;
    }

    public boolean playHapticFile(String filePath, int type, int gainAdjust, int sampleRate, int count) {
        if (richTapUtils == null) {
            return false;
        }
        File file = new File(filePath);
        richTapUtils.playHaptic(file, type, gainAdjust, sampleRate, count);
        return true;
    }

    public int playHapticFileWithSync(String filePath, int type, int count) {
        if (richTapUtils == null) {
            return 0;
        }
        File file = new File(filePath);

        playCallbackId += 1;
        int cbId = playCallbackId;
        SyncCallback callback = new SyncCallback(){
            @Override
            public int getCurrentPosition(){
                return NativeOnGetCurrentPosition(cbId);
            }

            @Override
            public int getDuration(){
                return NativeOnGetDuration(cbId);
            }
        };
        richTapUtils.playHaptic(file, type, count, callback);
        return cbId;
    }

    public boolean sendLoopParameter(int gain, int sampleRate, int count) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.sendLoopParameter(gain, sampleRate, count);
        return true;
    }

    public boolean sendLoopParameter(int gain, int sampleRate) {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.sendLoopParameter(gain, sampleRate);
        return true;
    }

    public boolean stop() {
        if (richTapUtils == null) {
            return false;
        }
        richTapUtils.stop();
        return true;
    }

    // player API

    public boolean setDataSourceFileForPlayer(final String path, int gain, int sampleRate, boolean prepare) {
        if (richTapPlayer == null){
            return false;
        }
        // Resetting clears any previous source before the new one is set; the counter is advanced,
        // so the next sync id skips one number.
        richTapPlayer.reset();
        playCallbackId += 1;
        File file = new File(path);
        richTapPlayer.setDataSource(file, gain, sampleRate, null);
        // With prepare true the player is prepared immediately; otherwise call preparePlayer()
        // before startPlayer().
        if (prepare){
            preparePlayer();
        }
        return true;
    }

    public boolean setDataSourceForPlayer(final String assetName, int gain, int sampleRate, boolean prepare) {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.reset();
        playCallbackId += 1;
        richTapPlayer.setDataSource(assetName, gain, sampleRate, null);
        if (prepare){
            preparePlayer();
        }
        return true;
    }

    public boolean preparePlayer() {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.prepare();
        return true;
    }

    public boolean startPlayer() {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.start();
        return true;
    }

    public boolean pausePlayer() {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.pause();
        return true;
    }

    public boolean seekToPlayer(int msec) {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.seekTo(msec);
        return true;
    }

    public boolean stopPlayer() {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.stop();
        return true;
    }

    public boolean isPlayingPlayer() {
        if (richTapPlayer == null){
            return false;
        }
        return richTapPlayer.isPlaying();
    }

    /**
     * 0 when no player exists, which callers cannot tell apart from a real zero duration.
     */
    public int getDurationPlayer() {
        if (richTapPlayer == null){
            return 0;
        }
        return richTapPlayer.getDuration();
    }

    public boolean setSpeed(float speed) {
        if (richTapPlayer == null){
            return false;
        }
        richTapPlayer.setSpeed(speed);
        return true;
    }

    public static native void NativeRegisterClass();
    public static native void NativeOnPlayerStateChanged(int stateId);
    public static native void NativeOnPlayerSeekCompleted(int cbId);
    public static native int NativeOnGetCurrentPosition(int cbId);
    public static native int NativeOnGetDuration(int cbId);

    static {
        // Only Game is loaded here; c_shared is loaded by Dump and Font.
        System.loadLibrary("Game");
    }
}
