package com.netease.advertSdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's ads and attribution SDK, which is not rebuilt: it keeps an advertising
 * id for this install and records the events it is asked to track in {@link #events}.
 */
public class AdvertMgr {
    private static final AdvertMgr inst = new AdvertMgr();

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> props = new HashMap<>();

    public static AdvertMgr getInst() {
        return inst;
    }

    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advert", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        props.put("ANDROID_ADVERTISING_ID", prefs.getString("id", null));
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void trackEvent(String type, Map<String, String> params, Object extra) {
        events.add(type + " " + params);
    }
}
