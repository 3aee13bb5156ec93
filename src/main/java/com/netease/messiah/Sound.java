package com.netease.messiah;

import android.app.Activity;

/** Sound module of the engine. The engine reaches it through the registered class. */
public class Sound {
    private static Activity m_activity;
    public static Sound instance = null;

    public Sound(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
