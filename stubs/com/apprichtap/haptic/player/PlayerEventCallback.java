package com.apprichtap.haptic.player;

/**
 * Stand-in for the RichTap haptics SDK's player listener: the player reports its state changes,
 * finished seeks and errors here.
 */
public interface PlayerEventCallback {
    void onPlayerStateChanged(int stateId);

    void onSeekCompleted(int cbId);

    void onError(int cbId);
}
