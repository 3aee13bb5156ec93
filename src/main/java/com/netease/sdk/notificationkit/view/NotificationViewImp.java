package com.netease.sdk.notificationkit.view;

import android.content.Context;

/** What a bar shows: its title, text, progress, icon and its pause and continue buttons. */
public interface NotificationViewImp {
    /** The pause and continue buttons of the bar listenerName. */
    void addAction(Context context, String listenerName);

    void setProgressBar(int progress);

    void setContent();

    void setContentTitle(String title);

    void setContentText(String text);

    void setSmallIcon(int resId);

    /** Called before each update of the bar. */
    void clear();

    /** A finished bar has no buttons. */
    void setButtonFinishState();
}
