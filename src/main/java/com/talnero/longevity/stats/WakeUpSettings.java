/*
 * Static accessors over a Settings store named "wake_up", opened again on every call through
 * ObjectStore's context; only the last wake-up time has a setter here.
 */
package com.talnero.longevity.stats;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

/**
 * The times the wake-up stats measure from; an unset time reads 0.
 */
public class WakeUpSettings {
    private static Settings settings() {
        return new Settings(ObjectStore.getContext(), "wake_up");
    }

    public static long getLastWakeUpTime() {
        return settings().getLong("last_wake_up_time");
    }

    public static void setLastWakeUpTime(long time) {
        settings().setLong("last_wake_up_time", time);
    }

    public static long getLastPushTime() {
        return settings().getLong("last_push_time");
    }

    public static long getLastBackgroundLaunchTime() {
        return settings().getLong("last_background_launch_time");
    }

    public static long getLastForegroundLaunchTime() {
        return settings().getLong("last_foreground_launch_time");
    }
}
