package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

/** The module's log: debug and info lines only in debug mode (NgWebView.setDebugMode), errors always. */
public class NgWebviewLog {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
