package com.netease.messiah;

import android.app.Activity;

/** Speech recognition module of the engine. The engine reaches it through the registered class. */
public class MessiahSpeechRecognizer {
    private static Activity m_activity;
    public static MessiahSpeechRecognizer instance = null;

    public MessiahSpeechRecognizer(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
