package com.netease.download;

import android.content.Context;

import com.netease.download.listener.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's downloader service (SdkMgr.getDLInst()): extendFunc takes a JSON
 * request with a "url", fetches it on a worker thread and reports to the callback the request with
 * "downloaded"/"total" as it goes, then with "code" 0 and the "filebytes", or with "code" -1 and
 * an "error" when the fetch fails.
 */
public class Downloader {
    private Context context;
    private DownloadListener callback;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDownloadCallback(DownloadListener callback) {
        this.callback = callback;
    }

    public void extendFunc(final String json) {
        new Thread(new Runnable() {
            public void run() {
                download(json);
            }
        }).start();
    }

    private void download(String json) {
        try {
            JSONObject result = new JSONObject(json);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(result.getString("url")).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                int total = conn.getContentLength();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = conn.getInputStream()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        callback.onProgress(new JSONObject(json).put("downloaded", out.size()).put("total", total));
                    }
                }
                result.put("code", 0).put("filebytes", out.toByteArray());
            } catch (Exception e) {
                result.put("code", -1).put("error", e.toString());
            }
            callback.onFinish(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
