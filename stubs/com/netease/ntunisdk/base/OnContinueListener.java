package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's continue-game callback (see SdkMgr). */
public interface OnContinueListener {
    void continueGame();
}
