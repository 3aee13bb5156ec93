package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's exit view callbacks (see SdkMgr). */
public interface OnExitListener {
    void exitApp();

    void onOpenExitViewFailed();
}
