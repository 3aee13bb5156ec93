package com.netease.mobile.link.f;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobile.link.f.a.ApiCallback;
import com.netease.mobile.link.f.a.ApiResult;
import com.netease.mobile.link.f.b.GuideInfo;

/**
 * Stand-in for the phone-link service's link-status request: it answers on the main thread, with
 * error 3 when the account token is missing (expired).
 */
public class GuideRequest implements Runnable {
    private final String token;
    private final ApiCallback<GuideInfo> callback;

    public GuideRequest(String token, String target, ApiCallback<GuideInfo> callback) {
        this.token = token;
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(token)) {
            callback.onResult(new ApiResult<GuideInfo>(false, 3, "token expired", null));
        } else {
            callback.onResult(new ApiResult<>(true, 0, null, new GuideInfo()));
        }
    }
}
