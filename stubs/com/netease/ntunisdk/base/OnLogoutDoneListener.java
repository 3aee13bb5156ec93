package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's sign-out callback (see SdkMgr). */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
