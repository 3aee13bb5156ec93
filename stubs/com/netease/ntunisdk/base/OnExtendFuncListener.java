package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's extension reply callback (see SdkMgr, SdkBase). */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String data);
}
