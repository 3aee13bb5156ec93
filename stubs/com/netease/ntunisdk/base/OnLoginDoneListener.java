package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's sign-in callback (see SdkMgr). */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
