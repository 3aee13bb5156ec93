package com.netease.messiah;

import android.app.Activity;

/** Camera module of the engine. The engine reaches it through the registered class. */
public class Photographer {
    private static Activity m_activity;
    public static Photographer instance = null;

    public Photographer(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /** No camera is held open, so there is nothing to release or take back. */
    public void onPause() {
    }

    public void onResume() {
    }

    public static native void NativeRegisterClass();
}
