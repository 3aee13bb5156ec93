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
 * client's switches say (from API 26 through a channel for each setting), whose tap opens the app
 * with the alarm's title, msg and ext, and schedules the next time of a repeating alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        JSONObject alarm = NativePushManager.get(context, id);
        if (alarm == null) {
            return;
        }
        SharedPreferences prefs = PushManager.prefs(context);
        boolean sound = prefs.getBoolean("sound", true), vibrate = prefs.getBoolean("vibrate", true);
        String channelId = "ngpush_local" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, "Local notifications", NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            nm.createNotificationChannel(channel);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("title", alarm.optString("title")).putExtra("msg", alarm.optString("text"))
                .putExtra("ext", alarm.optString("ext"));
        nm.notify(id, 0, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getResources().getIdentifier("notify_small_icon", "drawable", context.getPackageName()))
                .setContentTitle(alarm.optString("title"))
                .setContentText(alarm.optString("text"))
                .setDefaults((sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, alarm.optInt("code"), launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        if (NativePushManager.repeats(alarm)) {
            NativePushManager.schedule(context, id, NativePushManager.next(alarm, Math.max(System.currentTimeMillis(), alarm.optLong("at"))));
        }
    }
}
