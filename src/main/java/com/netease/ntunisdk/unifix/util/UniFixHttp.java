/*
 * Sends one JSON POST over HttpURLConnection and returns the reply's text, reading the error
 * stream when the status code is 400 or above so that a server's error body still comes back. Any
 * exception is logged and turned into the string "-1".
 */
package com.netease.ntunisdk.unifix.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body to the hot-fix server.
 */
public class UniFixHttp {
    private static final String TAG = "UniFix_f";

    /**
     * Returns the reply's body, or "-1" when the request fails.
     */
    public static String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status of 400 or more makes getInputStream throw, so the error stream is read
            // instead; it may be null, which the loop below treats as an empty reply.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            UniFixLog.e(TAG, "post " + url + " -> " + e);
            return "-1";
        }
    }
}
