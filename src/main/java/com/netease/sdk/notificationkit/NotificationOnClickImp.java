package com.netease.sdk.notificationkit;

/** Taps on a bar's buttons. */
public interface NotificationOnClickImp {
    void continueDonwload();

    void pauseDownload();
}
