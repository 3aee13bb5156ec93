package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;

import com.netease.sdk.notificationkit.view.NotificationViewImp;

/** One bar as NotificationFactory made it: its builder, the manager that posts it and its view. */
public class NotificationProxy {
    public Notification.Builder builder;
    public NotificationManager notificationManager;
    public NotificationViewImp notificationViewImp;
}
