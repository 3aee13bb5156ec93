package com.netease.ntunisdk.base;

import java.util.List;

/** Stand-in for the maker SDK host's friend query callbacks (see SdkMgr). */
public interface QueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> list);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> list);

    void onQueryFriendListInGameFinished(List<AccountInfo> list);

    void onQueryMyAccountFinished(AccountInfo info);

    void onInviteFriendListFinished(List<String> result);

    void onApplyFriendFinished(boolean result);

    void onInviterListFinished(List<AccountInfo> list);
}
