package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's QR code creation callback (see SdkMgr). */
public interface OnQRCodeListener {
    void createQRCodeDone(String result);
}
