package com.netease.pushclient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

/**
 * Stand-in for the maker's push client alarm receiver: AlarmManager delivers a due local alarm
 * (NativePushManager) here. It posts the alarm's notification, with sound and vibration as the
 * client's switches say, whose tap opens the app with the alarm's title, msg and ext, and
 * schedules the next time of a repeating alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "ngpush_local";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getData().getSchemeSpecificPart();
        JSONObject alarm = NativePushManager.get(context, id);
        if (alarm == null) {
            return;
        }
        SharedPreferences prefs = PushManager.prefs(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("title", alarm.optString("title")).putExtra("msg", alarm.optString("text"))
                .putExtra("ext", alarm.optString("ext"));
        int defaults = (prefs.getBoolean("sound", true) ? NotificationCompat.DEFAULT_SOUND : 0)
                | (prefs.getBoolean("vibrate", true) ? NotificationCompat.DEFAULT_VIBRATE : 0);
        nm.notify(id, 0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getResources().getIdentifier("notify_small_icon", "drawable", context.getPackageName()))
                .setContentTitle(alarm.optString("title"))
                .setContentText(alarm.optString("text"))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id.hashCode(), launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        if (NativePushManager.repeats(alarm)) {
            NativePushManager.schedule(context, id, NativePushManager.next(alarm, Math.max(System.currentTimeMillis(), alarm.optLong("at"))));
        }
    }
}
