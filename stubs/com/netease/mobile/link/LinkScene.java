package com.netease.mobile.link;

/**
 * Stand-in for the phone-link SDK's scenes. A scene's code, as open() takes it, is its ordinal;
 * target is what the link service is asked about (GuideRequest).
 */
public enum LinkScene {
    GuideInLogin, Link, Status, Status_Verify, Update, ForceUpdate, Verify;

    public String target = name();

    /** The scene with this code; an unknown code is the Status scene. */
    public static LinkScene fromCode(int code) {
        return code >= 0 && code < values().length ? values()[code] : Status;
    }
}
