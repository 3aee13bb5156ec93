package com.netease.pharos;

import org.json.JSONObject;

/** Stand-in for the maker's network probe SDK's result callback (given to SDKPharos). */
public interface PharosListener {
    void onResult(JSONObject result);
}
