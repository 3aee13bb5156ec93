package com.netease.mobile.link.relatelogin;

/** Stand-in for the callback of the sign-in service's guide check. */
public interface RelatedLoginCallback {
    void onSuccess(Object result);

    void onFailure(int reason, String message);
}
