package com.netease.ntunisdk;

import com.netease.sdk.notificationkit.NotificationConfig;

import org.json.JSONObject;

/** One bar: its kit config and the latest data the game gave for it, which the kit polls. */
class NotificationUnit {
    final String id;
    NotificationConfig config;
    final JSONObject receiveDataJson = new JSONObject();

    NotificationUnit(String id) {
        this.id = id;
    }
}
