package com.netease.mobile.link;

import android.content.pm.ActivityInfo;

/** Stand-in for the phone-link SDK's configuration, set by whoever starts the SDK. */
public class LinkConfig {
    public static String appKey;
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
