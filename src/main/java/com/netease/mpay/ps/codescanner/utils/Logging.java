/*
 * Writes debug lines to the Android log under the tag Consts.SDK_NAME.
 */
package com.netease.mpay.ps.codescanner.utils;

import android.util.Log;

import com.netease.mpay.ps.codescanner.Consts;

public class Logging {
    public static void log(String msg) {
        Log.d(Consts.SDK_NAME, msg);
    }
}
