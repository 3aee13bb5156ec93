package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes a JSON file.
 */
public class JsonFileUtil {
    /** null when the file is missing or holds no JSON object. */
    public static JSONObject read(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return new JSONObject(LoaderUtil.readFile(file.getPath()));
        } catch (JSONException ex) {
            return null;
        }
    }

    public static void write(File file, JSONObject json) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
