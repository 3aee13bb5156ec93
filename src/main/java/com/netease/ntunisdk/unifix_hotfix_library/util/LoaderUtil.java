/*
 * Wraps UniFixUtils for the loader and adds file and JSON reads that never throw: readFile gives
 * "" and getInt gives def on failure.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * File and JSON helpers of the hot-fix loader.
 */
public class LoaderUtil {
    public static String getDir(Context ctx) {
        return UniFixUtils.getDir(ctx);
    }

    /** The file's text, or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8; a missing or unreadable
            // file gives "", the same result as an empty file.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    public static boolean hasContent(String content) {
        return !TextUtils.isEmpty(content);
    }

    public static int getInt(String key, String json, int def) {
        try {
            return new JSONObject(json).optInt(key, def);
        } catch (Exception ex) {
            return def;
        }
    }

    public static int getAppVersionCode(Context ctx) {
        return UniFixUtils.getAppVersionCode(ctx);
    }
}
