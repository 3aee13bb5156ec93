package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's screen identity: a tracked screen tells the SDK its app key,
 * library, name and properties, or that it is not tracked.
 */
public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    boolean isIgnored();
}
