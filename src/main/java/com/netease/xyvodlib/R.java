package com.netease.xyvodlib;

public final class R {
    private R() {
    }
}
