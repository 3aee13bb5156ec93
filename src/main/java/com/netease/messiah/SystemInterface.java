package com.netease.messiah;

import android.app.Activity;

/**
 * System services module of the engine; it works beside Platform. The engine reaches it through
 * the registered class.
 */
public class SystemInterface {
    private static Activity m_activity;
    private static Platform m_platform;
    public static SystemInterface instance = null;

    public SystemInterface(Activity activity, Platform platform) {
        m_activity = activity;
        m_platform = platform;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
