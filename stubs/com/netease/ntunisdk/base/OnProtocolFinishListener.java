package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's user agreement callback (see SdkMgr). */
public interface OnProtocolFinishListener {
    void onProtocolFinish(int show);
}
