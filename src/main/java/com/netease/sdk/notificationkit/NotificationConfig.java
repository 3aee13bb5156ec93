package com.netease.sdk.notificationkit;

/**
 * One bar's settings: how its speed is computed (1 average since start, 2 per interval, 3 the
 * caller's user_speed), how often it is refreshed (ms) and its id, the bar's listener name.
 */
public class NotificationConfig {
    public final int speedMode;
    public final long freshInterval;
    public final String id;

    public NotificationConfig(int speedMode, long freshInterval, String id) {
        this.speedMode = speedMode;
        this.freshInterval = freshInterval;
        this.id = id;
    }
}
