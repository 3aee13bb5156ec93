package com.netease.mobile.link.a;

import android.util.Log;

/** Stand-in for the phone-link SDK's logger. */
public class LinkLog {
    private static final String TAG = "MobileLink";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }
}
