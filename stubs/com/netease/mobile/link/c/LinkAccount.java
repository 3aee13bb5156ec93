package com.netease.mobile.link.c;

import android.text.TextUtils;

/** Stand-in for the phone-link SDK's game account and its phone-link state. */
public class LinkAccount {
    public String uid, ticket, token, linkMobile, inputedLinkMobile, historyMobile, phoneType, ydPreNum, updateTicket;
    public boolean mpayTicket, needReverify;
    public int type;

    public String getToken() {
        return token;
    }

    /** Linked when a mobile is bound to the account. */
    public boolean isLinked() {
        return !TextUtils.isEmpty(linkMobile);
    }
}
