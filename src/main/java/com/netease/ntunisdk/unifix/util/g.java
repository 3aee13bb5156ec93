package com.netease.ntunisdk.unifix.util;

import android.util.Log;

/**
 * The hot-fix SDK's logger: a for debug, b for info, d for errors. The flag a turns on stack
 * traces.
 */
public class g {
    public static boolean a = false;

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
    }
}
