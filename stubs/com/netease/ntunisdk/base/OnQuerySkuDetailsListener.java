package com.netease.ntunisdk.base;

import java.util.List;

/** Stand-in for the maker SDK host's product details callback (see SdkMgr). */
public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> list);
}
