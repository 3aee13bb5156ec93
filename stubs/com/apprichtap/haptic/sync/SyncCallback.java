package com.apprichtap.haptic.sync;

/**
 * Stand-in for the RichTap haptics SDK's sync source: a synced play asks it where the media it
 * follows is and how long it lasts, in milliseconds.
 */
public interface SyncCallback {
    int getCurrentPosition();

    int getDuration();
}
