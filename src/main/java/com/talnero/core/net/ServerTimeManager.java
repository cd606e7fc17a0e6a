/*
 * A single eager instance whose timestamp is System.currentTimeMillis, milliseconds since the
 * epoch, so it follows any change to the device clock.
 */
package com.talnero.core.net;

/**
 * The time the SDK's schedules go by. No time server answers this build, so it is the device's
 * clock.
 */
public class ServerTimeManager {
    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    public long getServerTimestamp() {
        return System.currentTimeMillis();
    }
}
