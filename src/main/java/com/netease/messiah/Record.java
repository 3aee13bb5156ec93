package com.netease.messiah;

import android.app.Activity;

/** Audio recording module of the engine. The engine reaches it through the registered class. */
public class Record {
    private static Activity m_activity;
    public static Record instance = null;

    public Record(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
