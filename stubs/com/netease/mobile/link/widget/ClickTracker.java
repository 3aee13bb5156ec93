package com.netease.mobile.link.widget;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics SDK's click tracking: it logs the click. */
public class ClickTracker {
    private static final ClickTracker instance = new ClickTracker();

    public static ClickTracker getInstance() {
        return instance;
    }

    public void track(Context context, String event) {
        Log.i("ClickTracker", event + " on " + context.getClass().getSimpleName());
    }
}
