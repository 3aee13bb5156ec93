/*
 * Static pass-throughs that each forward one Android call or field write to a NotificationChannel,
 * WindowManager.LayoutParams or MessiahNativeActivity. None of them checks the API level, so each
 * caller must do that before calling. For example, PushReceiver only calls newNotificationChannel
 * inside its Android O branch.
 */
package com.netease.messiah;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.view.WindowManager;

import com.netease.game.MessiahNativeActivity;

public final class ApiHelper {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(MessiahNativeActivity messiahNativeActivity, Intent intent) {
        return messiahNativeActivity.startForegroundService(intent);
    }

    /**
     * Writes the raw int straight into the field, so the caller must pass one of the LayoutParams
     * cutout-mode constants.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void enterPictureInPictureMode(MessiahNativeActivity messiahNativeActivity) {
        messiahNativeActivity.enterPictureInPictureMode();
    }

    public static boolean isInPictureInPictureMode(MessiahNativeActivity messiahNativeActivity) {
        return messiahNativeActivity.isInPictureInPictureMode();
    }

    public static boolean isInMultiWindowMode(MessiahNativeActivity messiahNativeActivity) {
        return messiahNativeActivity.isInMultiWindowMode();
    }
}
