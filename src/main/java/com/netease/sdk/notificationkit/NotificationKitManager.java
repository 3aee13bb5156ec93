package com.netease.sdk.notificationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.sdk.notificationkit.core.NotificationFactory;
import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.core.NotificationTask;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's hub: one download bar (a NotificationTask refreshing a NotificationFactory bar) per
 * listener name, the config's id. Its receiver stops a bar the user dismissed and hands the bar's
 * button taps to the bar's NotificationOnClickImp.
 */
public class NotificationKitManager {
    /** The broadcasts carry the listener name under the action as key. */
    public static final String ACTION_DEL = "ACTION_NOTIFICATION_DEL";
    public static final String ACTION_PAUSE = "ACTION_NOTIFICATION_PAUSE";
    public static final String ACTION_CONTINUE = "ACTION_NOTIFICATION_CONTINUE";

    private static final NotificationKitManager INSTANCE = new NotificationKitManager();

    private final Map<String, NotificationTask> tasks = new HashMap<>();
    private final Map<String, NotificationOnClickImp> clicks = new HashMap<>();
    private Context mContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String name = intent.getStringExtra(action);
            NotificationLogger.d("收到通知栏广播 " + action + " " + name);
            if (ACTION_DEL.equals(action)) {
                removeTimer(name);
                return;
            }
            NotificationOnClickImp click;
            synchronized (tasks) {
                click = clicks.get(name);
            }
            if (click == null) {
                return;
            }
            if (ACTION_PAUSE.equals(action)) {
                click.pauseDownload();
            } else {
                click.continueDonwload();
            }
        }
    };

    public static NotificationKitManager getInstance() {
        return INSTANCE;
    }

    /** The bars are made with this context; the receiver lives on its application. */
    public void initNotification(Context context, String user) {
        NotificationLogger.d("initNotification, user: " + user);
        mContext = context;
        IntentFilter filter = new IntentFilter(ACTION_DEL);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_CONTINUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /** A bar without buttons. */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        registerNotificationBarListener(config, listener, null);
    }

    /** Makes the bar config.id and starts refreshing it; a bar of the same name is replaced. */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener, NotificationOnClickImp click) {
        removeTimer(config.id);
        NotificationProxy proxy = NotificationFactory.createNotification(mContext, config.id, false);
        if (click == null) { // a bar without a click has no buttons
            proxy.notificationViewImp.setButtonFinishState();
        }
        synchronized (tasks) {
            clicks.put(config.id, click);
            tasks.put(config.id, new NotificationTask(config.freshInterval, config.speedMode, config.id, listener, proxy, mContext));
        }
    }

    /** Posts the bar's final state; its task then removes itself (removeTimer). */
    public void unregisterNotificationBarListener(NotificationConfig config) {
        NotificationTask task;
        synchronized (tasks) {
            task = tasks.get(config.id);
        }
        if (task != null) {
            task.initiativeFlushNotification(mContext);
        }
    }

    /** Stops the bar's timers and forgets it. */
    public void removeTimer(String listenerName) {
        NotificationTask task;
        synchronized (tasks) {
            task = tasks.remove(listenerName);
            clicks.remove(listenerName);
        }
        if (task != null) {
            task.getTimer().cancel();
            task.getSingleTimer().cancel();
        }
    }
}
