/*
 * Builds paths in the folder from UniFixUtils.getDir and reads them through LoaderUtil, which
 * returns "" for a file it cannot read. The JSON getters parse the whole text on each call and
 * fall back to def on any parse failure.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.LoaderUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Reads the hot-fix SDK's .info files (JSON) and their values.
 */
public class UniFixInfo {
    public static final String INFO = "unifix.info";
    public static final String OTHER_INFO = "unifixOther.info";
    public static final String APPLICATION_INFO = "unifixApplication.info";

    /** The hot-fix info: "" when no patch was ever applied. */
    public static String readInfo(Context ctx) {
        // A read failure of any kind, not only a missing file, also yields "".
        return readFile(UniFixUtils.getDir(ctx) + File.separator + INFO);
    }

    public static String readFile(String path) {
        return LoaderUtil.readFile(path);
    }

    public static int getInt(String key, String json, int def) {
        return LoaderUtil.getInt(key, json, def);
    }

    public static String getString(String key, String json, String def) {
        try {
            return new JSONObject(json).optString(key, def);
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * Calling getDir creates the folder when missing, so even these existence checks can write to
     * disk; the file's content is not read.
     */
    public static boolean hasOtherInfo(Context ctx) {
        return new File(UniFixUtils.getDir(ctx), OTHER_INFO).exists();
    }

    public static boolean hasApplicationInfo(Context ctx) {
        return new File(UniFixUtils.getDir(ctx), APPLICATION_INFO).exists();
    }
}
