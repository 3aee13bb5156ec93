package com.netease.ntunisdk.unifix.util;

import android.content.Context;

/**
 * The one-shot report of a .so fix. pending stays true until the report is made once.
 */
public class SoFixReport {
    private static final String TAG = "UniFix_m";
    public static boolean pending = true;

    public static void report(Context ctx, int type, int oldVersionCode, int newVersionCode, int resultCode, int downloadCode) {
        UniFixLog.i(TAG, "so fix report: type " + type + ", " + oldVersionCode + " -> " + newVersionCode
                + ", result " + resultCode + ", download " + downloadCode);
    }
}
