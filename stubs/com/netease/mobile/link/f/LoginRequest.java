package com.netease.mobile.link.f;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobile.link.c.LinkAccount;
import com.netease.mobile.link.c.LinkSession;
import com.netease.mobile.link.f.a.ApiCallback;
import com.netease.mobile.link.f.a.ApiResult;
import com.netease.mobile.link.f.b.LoginInfo;

/**
 * Stand-in for the phone-link service's login: it signs in the session's account as it stands when
 * the answer comes, on the main thread: error 1 without an account ticket, 4006 when the account
 * must verify its mobile again.
 */
public class LoginRequest implements Runnable {
    private final ApiCallback<LoginInfo> callback;

    public LoginRequest(ApiCallback<LoginInfo> callback) {
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        LinkAccount account = LinkSession.getInstance().account;
        if (account == null || TextUtils.isEmpty(account.ticket)) {
            callback.onResult(new ApiResult<LoginInfo>(false, 1, "not signed in", null));
        } else if (account.needReverify) {
            callback.onResult(new ApiResult<LoginInfo>(false, 4006, "verify the linked mobile", null));
        } else {
            callback.onResult(new ApiResult<>(true, 0, null, new LoginInfo()));
        }
    }
}
