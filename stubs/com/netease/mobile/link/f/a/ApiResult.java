package com.netease.mobile.link.f.a;

/** Stand-in for the phone-link SDK's request outcome. */
public class ApiResult<T> {
    public boolean success;
    public int errorCode;
    public String errorMessage;
    public T data;

    public ApiResult(boolean success, int errorCode, String errorMessage, T data) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }
}
