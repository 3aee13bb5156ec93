package com.netease.xyqcbg;

public final class R {
    public static final class string {
        public static final int ngpush_vivo_appid = 2131689888;
        public static final int ngpush_vivo_appkey = 2131689889;
    }
}
