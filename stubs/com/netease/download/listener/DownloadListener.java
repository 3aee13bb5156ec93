package com.netease.download.listener;

import org.json.JSONObject;

/** Stand-in for the maker's downloader callback (see com.netease.download.Downloader). */
public interface DownloadListener {
    void onProgress(JSONObject result);

    void onFinish(JSONObject result);
}
