package com.netease.mobile.link;

/** Stand-in for the phone-link SDK's result sink: the one outcome of a link flow. */
public interface LinkCallback {
    void onSuccess();

    void onError(int type);

    void onToken(String token);

    void onClose();
}
