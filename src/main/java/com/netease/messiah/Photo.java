package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;

/** Photo album module of the engine. The engine reaches it through the registered class. */
public class Photo {
    private static Activity m_activity;
    private static String m_path;
    public static Photo instance = null;

    public Photo(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Keeps the directory the game stores its files in; MessiahNativeActivity hands it over once
     * it has chosen it.
     */
    public static void initPath(String path) {
        m_path = path;
    }

    /**
     * Photo starts no activity of its own, so no result is consumed here and it goes on to
     * Channel.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static native void NativeRegisterClass();
}
