package com.netease.messiah;

import android.app.Activity;

/** Voice chat module of the engine. The engine reaches it through the registered class. */
public class CCChat {
    private static Activity m_activity;
    public static CCChat instance = null;

    public CCChat(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
