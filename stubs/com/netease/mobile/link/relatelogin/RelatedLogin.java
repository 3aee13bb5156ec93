package com.netease.mobile.link.relatelogin;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the sign-in service's related login: the guide check answers on the main thread with
 * the answer it then holds, and fails without one.
 */
public class RelatedLogin {
    public CheckGuideResp resp;

    public void checkGuideInLogin(final RelatedLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resp == null) {
                    callback.onFailure(1, "guide check failed");
                } else {
                    callback.onSuccess(resp);
                }
            }
        });
    }
}
