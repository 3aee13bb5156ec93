package com.netease.ntunisdk;

/** A user's bar settings, fixed by the user's first initNotification. */
class ConfigUnit {
    final int speedMode;
    final long freshInterval;
    final boolean withButton;

    ConfigUnit(int speedMode, long freshInterval, boolean withButton) {
        this.speedMode = speedMode;
        this.freshInterval = freshInterval;
        this.withButton = withButton;
    }
}
