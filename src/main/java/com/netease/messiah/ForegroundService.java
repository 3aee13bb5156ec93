/*
 * Keeps the app running as a foreground service with a notification whose title, text and channel
 * name come from the starting Intent. onStartCommand copies those extras into static fields, marks
 * serviceIsLive and calls startForeground with a freshly built notification. onDestroy clears the
 * flag and removes the notification. Tapping the notification opens MessiahNativeActivity.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.netease.game.MessiahNativeActivity;

public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1000;

    /**
     * Static flag readable by other code in the same process: true from the first onStartCommand
     * until onDestroy.
     */
    public static boolean serviceIsLive = false;
    public static String channelName = "Foreground Service Notification";
    public static String contentText = "";
    public static String contentTitle = "";
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        serviceIsLive = true;
        // intent is null when the system restarts the service
        if (intent != null) {
            // getStringExtra returns null for a missing extra, so a start Intent without these
            // keys replaces the defaults with null.
            ForegroundService.contentTitle = intent.getStringExtra("contentTitle");
            ForegroundService.contentText = intent.getStringExtra("contentText");
            ForegroundService.channelName = intent.getStringExtra("channelName");
        }
        // When the Intent was null the values stored by the previous start are reused for the
        // notification.
        this.startForeground(NOTIFICATION_ID, createForegroundNotification());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        serviceIsLive = false;
        stopForeground(true);
        super.onDestroy();
    }


    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager)(getSystemService(NOTIFICATION_SERVICE));
        String channelId = "foreground_notification_channel_id_01";
        // Notification channels exist only from API 26; on older versions the compat builder
        // ignores the channel id. The importance 2 is NotificationManager.IMPORTANCE_LOW.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(channelId, ForegroundService.channelName, 2);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());


        Intent nativeActivityIntent = new Intent(this, MessiahNativeActivity.class);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated builds reuse and update one
        // PendingIntent instead of creating new ones.
        int requestCode = 1;
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is added only
        // there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, requestCode, nativeActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, requestCode, nativeActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(pendingIntent);
        return builder.build();
    }
}
