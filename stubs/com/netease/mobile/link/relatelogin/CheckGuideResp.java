package com.netease.mobile.link.relatelogin;

/**
 * Stand-in for the sign-in service's answer to the guide check: guide is 0 (no guide), 1 (force
 * guide), 2 (guide the user may skip after skipTime seconds) or 3 (guide switch).
 */
public class CheckGuideResp {
    public final int guide;
    public final int skipTime;

    public CheckGuideResp(int guide, int skipTime) {
        this.guide = guide;
        this.skipTime = skipTime;
    }

    public boolean isNonGuide() {
        return guide == 0;
    }

    public boolean isForceGuide() {
        return guide == 1;
    }

    public boolean isNonForceGuide() {
        return guide == 2;
    }

    public boolean isGuideSwitch() {
        return guide == 3;
    }
}
