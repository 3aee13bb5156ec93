package com.netease.sdk.notificationkit.utils;

import android.content.Context;

import java.util.Locale;

/** Texts, sizes, speeds and ids of the bars. */
public class NotificationUtils {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** Average speed per second of bytes loaded since startMillis (a System.currentTimeMillis()). */
    public static String getInternetSpeed(long bytes, long startMillis) {
        return speed(bytes, System.currentTimeMillis() - startMillis);
    }

    /** Speed per second of one interval in which preBytes grew to bytes. */
    public static String getInternetSpeed(long preBytes, long bytes, long intervalMillis) {
        return speed(bytes - preBytes, intervalMillis);
    }

    private static String speed(long bytes, long millis) {
        return getTransformSize(millis > 0 ? bytes * 1000 / millis : 0);
    }

    /** 512 gives "512B", 2048 "2.0KB", 1572864 "1.5MB". */
    public static String getTransformSize(long bytes) {
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit < 0 ? bytes + "B" : String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }

    /** A bar's notification id is abs(hashCode(listenerName)). */
    public static int hashCode(String name) {
        return name.hashCode();
    }
}
