package com.netease.mobile.link.c;

import android.text.TextUtils;

import com.netease.mobile.link.f.b.LoginInfo;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLogin;

/**
 * Stand-in for the phone-link SDK's process-wide session: what the sign-in service holds about the
 * account, the link service and the carrier's one-tap login. The stand-in requests answer from it.
 */
public class LinkSession {
    private static final LinkSession instance = new LinkSession();

    /** Stand-in for the carrier's one-tap sign-in SDK on this phone. */
    public static class Carrier {
        /** the carrier's one-tap sign-in can run on this SIM */
        public boolean available;
        /** the carrier hands a sign-in credential for this phone's number */
        public boolean grants;

        public boolean isAvailable() {
            return available;
        }
    }

    private final Carrier carrier = new Carrier();
    public LinkAccount account;
    public boolean linkEnabled, ready, verified, phoneLink, needVerify;
    public RelatedLogin relatedLogin = new RelatedLogin();
    public CheckGuideResp guideResp;
    public LoginInfo loginInfo;
    public String gameId, ydBusinessId, appChannel, loginChannel;

    public static LinkSession getInstance() {
        return instance;
    }

    /** The mobile linked to the account. */
    public String getMobile() {
        return account == null ? null : account.linkMobile;
    }

    /** Logged in to the link service (LoginRequest answered). */
    public boolean isLoggedIn() {
        return loginInfo != null;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    /** The session was opened to link a phone. */
    public boolean isPhoneLink() {
        return phoneLink;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    /** The carrier told this phone's number (masked) ahead of sign-in. */
    public boolean hasYdNumber() {
        return account != null && !TextUtils.isEmpty(account.ydPreNum);
    }
}
