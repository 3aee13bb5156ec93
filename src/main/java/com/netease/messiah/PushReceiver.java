/*
 * Extends the push SDK's receiver. It copies new tokens into Push.DevId and turns received
 * messages into system notifications on one channel. onReceiveNotifyMessage gates each message
 * through canMsgShow before realOnReceiveNotifyMessage builds and posts it. initReceiveChannel
 * creates that channel at most once per process on Android O and up; Push's init callback calls
 * it, and so does every notification build. A tap reopens the app's launch activity with the
 * message fields as extras.
 */
package com.netease.messiah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class PushReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_PushReceiver";

    /**
     * Used both when creating the channel and in the notification builder, so the two must stay
     * the same.
     */
    public static final String PRIMARY_CHANNEL_ID = "Diablo";
    public static final String PRIMARY_CHANNEL_NAME = "Reminders";
    /**
     * Seeded with the current time; supplies notification ids for messages that carry none.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Process-wide flag, set before the channel is built, so later calls skip creation even if
     * that first attempt posts nothing.
     */
    public static boolean channelInited = false;

    /**
     * Updating the shared cache makes later getPushDevId calls return the refreshed token.
     */
    public void onGetNewToken(Context context, String token) {
        Log.d(TAG, "onGetNewToken");
        Log.d(TAG, "token:" + token);
        Push.DevId = token;
    }

    /**
     * Sets the force-show flag before asking canMsgShow, so the check sees it; messages it rejects
     * are dropped with only a warning.
     */
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        this.setForceShowMsgOnFront(true);
        if (!this.canMsgShow(context)) {
            Log.w(TAG, "discard frontend message");
            return;
        }
        this.realOnReceiveNotifyMessage(context, notifyMessage);
    }

    public static void initReceiveChannel(Context context) {
        // Points at the raw resource notify1, the same sound URI that realOnReceiveNotifyMessage
        // gives the builder.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notify1");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (!channelInited) {
                channelInited = true;
                // PRIMARY
                NotificationChannel primaryChannel = ApiHelper.newNotificationChannel(
                        PushReceiver.PRIMARY_CHANNEL_ID,
                        PushReceiver.PRIMARY_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                primaryChannel.setLightColor(Color.GREEN);

                primaryChannel.enableLights(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                primaryChannel.setSound(sound, audioAttributes);
                primaryChannel.enableVibration(true);
                // By the Android convention, the first value is a delay and the rest alternate
                // between on and off durations in milliseconds.
                primaryChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                primaryChannel.setShowBadge(true);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(primaryChannel);
                }
            }
        }
    }

    /**
     * Static, so it can post without a receiver instance. A null title or msg returns silently,
     * before any intent or notification is built.
     */
    public static void realOnReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);

        String title = notifyMessage.getTitle();
        String msg = notifyMessage.getMsg();
        if (title == null || msg == null) {
            return;
        }

        int iconId = R.drawable.notify_small_icon;

        // The id also serves as the PendingIntent request code, so with FLAG_UPDATE_CURRENT a
        // repeated id reuses and refreshes one PendingIntent. nextInt spans the whole int range,
        // so the replacement id can itself be negative.
        int notifyId = notifyMessage.getNotifyid();
        if (notifyId <= 0) {
            notifyId = random.nextInt();
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With CLEAR_TOP and SINGLE_TOP, a launch activity already running is reused and gets the
        // intent through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("ext", notifyMessage.getExt());
        intent.putExtra("notify_id", notifyId);
        intent.putExtra("reqid", notifyMessage.getReqid());
        intent.putExtra("service_type", notifyMessage.getServiceType());
        intent.putExtra("plan_id", notifyMessage.getPlan_id());//读取plan_id（活动id）
        intent.putExtra("push_id", notifyMessage.getPush_id());//读取push_id（推送id）

        PendingIntent pendingIntent;
        // API 31 and up requires an explicit mutability flag on PendingIntent, so IMMUTABLE is
        // added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notify1");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Makes sure the channel exists before posting on O and up; the call is a no-op once
        // channelInited is set.
        initReceiveChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_large_icon))
                .setContentTitle(title)
                .setContentText(msg)
                .setSound(sound)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setTicker(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent);


        // The public (lock-screen) version is a full build of the same builder, so the lock screen
        // shows the same title and text.
        builder.setPublicVersion(builder.build());
        Notification notification = builder.build();

        // Both strings are non-null here, and posting needs at least one to be non-empty: a title
        // "" and msg "" post nothing.
        if (title.length() > 0 || msg.length() > 0) {
            notificationManager.notify(notifyId, notification);
            Log.d(TAG, "notificationManager.notify over");
        }
    }
}
