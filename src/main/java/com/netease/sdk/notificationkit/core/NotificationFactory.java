/*
 * Builds a download-progress notification and returns it, unposted, inside a NotificationProxy
 * that holds the builder, the NotificationManager and a view object bound to that builder.
 * createNotification picks the API 26+ path, which first registers a notification channel, or the
 * older channel-less path. Both paths ask ViewFactory for a view over the same builder, then set
 * zero progress and a "preparing" title through it. They also choose a small icon and attach a tap
 * intent plus a dismiss broadcast keyed by listener name. Callers post and refresh the
 * notification later through the proxy's manager and builder.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;
import com.netease.sdk.notificationkit.view.NotificationViewImp;
import com.netease.sdk.notificationkit.view.ViewFactory;

public class NotificationFactory {

    /**
     * The noDownloadInfo flag reaches both builders as their customView argument and goes from
     * there to ViewFactory.createView; only the SDK level decides which builder runs.
     */
    public static NotificationProxy createNotification(Context context, String listenerName, boolean noDownloadInfo) {
        NotificationLogger.d("开始创建下载通知栏");
        NotificationProxy notificationProxy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationProxy = getNotificationOnAndroidO(context, listenerName, noDownloadInfo);
        } else {
            notificationProxy = getNotificationOnAndroidJ(context, listenerName, noDownloadInfo);
        }

        NotificationLogger.d("创建下载通知栏成功");
        return notificationProxy;
    }


    private static NotificationProxy getNotificationOnAndroidO(Context context, String listenerName, boolean customView) {
        // The tap intent starts from the package's launch intent but is retargeted to the passed
        // context's own class; CLEAR_TOP with SINGLE_TOP brings an existing instance of that class
        // forward instead of stacking a new one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClass(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mainPendingIntent;
        // Android 12 (S) and later require a PendingIntent to state its mutability, so
        // FLAG_IMMUTABLE is added only there; FLAG_UPDATE_CURRENT lets a repeat call with the same
        // request code reuse the PendingIntent while replacing its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mainPendingIntent = PendingIntent.getActivity(context, 163631, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            mainPendingIntent = PendingIntent.getActivity(context, 163631, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationProxy notificationProxy = new NotificationProxy();
        NotificationManager notificationManager = null;
        Notification.Builder builder = null;
        // getIdentifier returns 0 when the host app ships no drawable named notificationkit, and
        // that 0 sends the icon choice below to the application's own icon.
        int resId = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());
        CharSequence name = "netease_download_notification_name";
        String channelId = "netease_download_notification_id";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // channelId is the channel's id and name its user-visible label.
        // Re-creating an existing id keeps the importance from the first creation.
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        // Binding the builder to channelId makes every build of it post into the channel
        // registered just above; on API 26+ a notification with no valid channel is not shown.
        builder = new Notification.Builder(context, channelId);
        notificationProxy.builder = builder;
        // The view and the proxy share this one builder, so the view's setters and the chained
        // builder calls below all change the same notification.
        NotificationViewImp notificationView = ViewFactory.createView(customView, notificationProxy.builder);
        notificationView.addAction(context, listenerName);
        notificationView.setProgressBar(0);
        notificationView.setContent();
        notificationView.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare));

        // The two branches differ only in the icon source. The chain sets empty text, a
        // non-ongoing state so the user can swipe the bar away, and onlyAlertOnce so later
        // progress reposts under the same id do not alert again.
        if (resId != 0) {
            notificationView.setSmallIcon(resId);
            Notification notification = builder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                .setContentText("")
                .setOngoing(false)
                .setContentIntent(
                    mainPendingIntent)
                .setOnlyAlertOnce(true)
                .setDefaults(8)
                .setDeleteIntent(createOnDismissedIntent(context, 163631, listenerName))
                .build();
        } else {
            notificationView.setSmallIcon(context.getApplicationInfo().icon);
            Notification notification = builder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                .setContentText("")
                .setOngoing(false)
                .setContentIntent(mainPendingIntent)
                .setOnlyAlertOnce(true)
                .setDefaults(8)
                .setDeleteIntent(createOnDismissedIntent(context, 163631, listenerName))
                .build();
        }
        notificationProxy.notificationManager = notificationManager;
        notificationProxy.notificationViewImp = notificationView;
        return notificationProxy;

    }

    /**
     * Pre-API 26 counterpart of the builder above: no channel is created, the builder takes no
     * channel id and the tap PendingIntent has no mutability flag; the view steps run in the same
     * order, plus the style step below.
     */
    private static NotificationProxy getNotificationOnAndroidJ(Context context, String listenerName, boolean customView) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClass(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 163631, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationProxy notificationProxy = new NotificationProxy();
        NotificationManager notificationManager = null;
        Notification.Builder builder = null;
        int resId = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(context);
        notificationProxy.builder = builder;
        NotificationViewImp notificationView = ViewFactory.createView(customView, notificationProxy.builder);
        notificationView.addAction(context, listenerName);
        notificationView.setProgressBar(0);
        notificationView.setContent();
        notificationView.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare));
        // DecoratedCustomViewStyle exists only from API 24 (N); it wraps the builder's custom
        // views in the system's standard header and actions, and older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        if (resId != 0) {
            notificationView.setSmallIcon(resId);
            Notification notification =
                builder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(mainPendingIntent)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, 163631, listenerName))
                    .build();
        } else {
            notificationView.setSmallIcon(context.getApplicationInfo().icon);
            Notification notification =
                builder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(mainPendingIntent)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, 163631, listenerName))
                    .build();
        }
        notificationProxy.notificationManager = notificationManager;
        notificationProxy.notificationViewImp = notificationView;
        return notificationProxy;

    }

    /**
     * Builds the broadcast fired when the user removes the notification: action
     * ACTION_NOTIFICATION_DEL carrying the listener name as an extra under the same key, so a
     * receiver can tell which download's bar was dismissed. FLAG_IMMUTABLE is set here on every
     * API level, unlike the tap intent. The request-code sum wraps on int overflow, which still
     * gives one fixed code per name.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String name) {
        Intent dismissIntent = new Intent("ACTION_NOTIFICATION_DEL");
        dismissIntent.putExtra("ACTION_NOTIFICATION_DEL", name);
        // Extras are not part of PendingIntent matching, so the request code carries the name's
        // hash: each bar gets its own PendingIntent, with its own name.
        PendingIntent pendingIntent =
            PendingIntent.getBroadcast(context.getApplicationContext(), notificationId + NotificationUtils.hashCode(name), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }
}
