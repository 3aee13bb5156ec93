package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's web view callback (see SdkMgr). */
public interface OnWebViewListener {
    void OnWebViewNativeCall(String method, String data);
}
