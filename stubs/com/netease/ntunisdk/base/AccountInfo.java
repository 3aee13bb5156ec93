package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the maker SDK host's account entry (a friend, an invitee, the player's own account). */
public class AccountInfo {
    final String accountId;
    final String nickname;
    final boolean inGame;

    public AccountInfo(String accountId, String nickname, boolean inGame) {
        this.accountId = accountId;
        this.nickname = nickname;
        this.inGame = inGame;
    }

    public static JSONObject obj2Json(AccountInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", info.accountId).put("nickname", info.nickname).put("inGame", info.inGame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
