package com.netease.mobile.link.f.a;

/** Stand-in for the phone-link SDK's request callback. */
public interface ApiCallback<T> {
    void onResult(ApiResult<T> result);
}
