package com.netease.messiah;

import android.app.Activity;

/** Live streaming module of the engine. The engine reaches it through the registered class. */
public class CCLive {
    private static Activity m_activity;
    public static CCLive instance = null;

    public CCLive(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
