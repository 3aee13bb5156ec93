package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * A bar's data source. The kit polls onReceiveData for {code, size, bytes, user_speed}: code 0
 * downloading, 1 finished, 3 paused, -1 error.
 */
public interface NotificationListener {
    void onSendData(JSONObject jsonObject);

    JSONObject onReceiveData();
}
