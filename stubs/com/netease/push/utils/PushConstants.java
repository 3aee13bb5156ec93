package com.netease.push.utils;

/**
 * Stand-in for the maker's push client constants (com.netease.push.utils.PushConstants). The
 * broadcast actions are the ones this stand-in's deliveries use: the remote push server's delivery
 * of a message or a new token arrives as one of them. Month days are bit masks, bit 0 = day 1.
 */
public class PushConstants {
    public static final String ACTION_NEW_TOKEN = "com.netease.pushclient.NEW_TOKEN";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";

    public static int MONTH_DAY(int day) {
        return 1 << (day - 1);
    }

    public static int MONTH_DAY_RANGE(int from, int to) {
        int mask = 0;
        for (int day = from; day <= to; day++) {
            mask |= MONTH_DAY(day);
        }
        return mask;
    }
}
