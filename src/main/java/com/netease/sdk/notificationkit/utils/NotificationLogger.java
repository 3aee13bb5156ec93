package com.netease.sdk.notificationkit.utils;

import android.util.Log;

/** The kit's log, under one tag. */
public class NotificationLogger {
    private static final String TAG = "NotificationKit";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
