package com.netease.ntunisdk.base;

import java.util.List;

/** Stand-in for the maker SDK host's rank and achievement callbacks (see SdkMgr). */
public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> rank);

    void onUpdateAchievement(boolean success);
}
