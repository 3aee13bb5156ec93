package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's QR code scanner callback (see SdkMgr). */
public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String result);
}
