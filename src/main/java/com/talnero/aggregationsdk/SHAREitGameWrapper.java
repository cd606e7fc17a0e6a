package com.talnero.aggregationsdk;

/**
 * The game's remote switches, read from the SDK's synced cloud config.
 */
public class SHAREitGameWrapper {
    public static int getIntConfig(String key, int defaultValue, boolean realtime) {
        return defaultValue;
    }
}
