package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's init callback (see SdkMgr). */
public interface OnFinishInitListener {
    void finishInit(int code);
}
