package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's mobile verification callbacks (see SdkMgr). */
public interface OnVerifyListener {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
