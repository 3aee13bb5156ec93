package com.netease.mobile.link.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.c.LinkSession;
import com.netease.mobile.link.f.a.ApiCallback;
import com.netease.mobile.link.f.a.ApiResult;
import com.netease.mobile.link.f.b.YdAuthInfo;

/**
 * Stand-in for the carrier's one-tap sign-in (a credential for this phone's number): it answers on
 * the main thread as the session's carrier grants or refuses.
 */
public class YdAuthRequest implements Runnable {
    private final ApiCallback<YdAuthInfo> callback;

    public YdAuthRequest(Context context, ApiCallback<YdAuthInfo> callback) {
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        if (LinkSession.getInstance().getCarrier().grants) {
            callback.onResult(new ApiResult<>(true, 0, null, new YdAuthInfo()));
        } else {
            callback.onResult(new ApiResult<YdAuthInfo>(false, 1, "carrier refused", null));
        }
    }
}
