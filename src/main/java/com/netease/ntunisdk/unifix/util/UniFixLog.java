package com.netease.ntunisdk.unifix.util;

import android.util.Log;

/**
 * The hot-fix SDK's logger: d for debug, i for info, e for errors. The flag debug turns on stack
 * traces.
 */
public class UniFixLog {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
