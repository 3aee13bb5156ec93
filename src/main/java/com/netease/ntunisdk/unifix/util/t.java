package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.LoaderUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Reads the hot-fix SDK's .info files (JSON) and their values.
 */
public class t {
    public static final String INFO = "unifix.info";
    public static final String OTHER_INFO = "unifixOther.info";
    public static final String APPLICATION_INFO = "unifixApplication.info";

    /** The hot-fix info: "" when no patch was ever applied. */
    public static String a(Context ctx) {
        return a(UniFixUtils.getDir(ctx) + File.separator + INFO);
    }

    public static String a(String path) {
        return LoaderUtil.readFile(path);
    }

    public static int a(String key, String json, int def) {
        return LoaderUtil.getInt(key, json, def);
    }

    public static String c(String key, String json, String def) {
        try {
            return new JSONObject(json).optString(key, def);
        } catch (Exception ex) {
            return def;
        }
    }

    public static boolean d(Context ctx) {
        return new File(UniFixUtils.getDir(ctx), OTHER_INFO).exists();
    }

    public static boolean c(Context ctx) {
        return new File(UniFixUtils.getDir(ctx), APPLICATION_INFO).exists();
    }
}
