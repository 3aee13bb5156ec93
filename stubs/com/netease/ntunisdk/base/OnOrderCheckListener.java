package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's billing callback (see SdkMgr). */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);

    void orderConsumeDone(OrderInfo orderInfo);
}
