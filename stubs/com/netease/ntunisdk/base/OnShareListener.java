package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's share callback (see SdkMgr). */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
