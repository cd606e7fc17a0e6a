/*
 * Both getters delegate to SHAREitGameWrapper.getStringConfig, the boolean one by way of a string
 * round trip.
 */
package com.talnero.core;

import android.content.Context;

import com.talnero.aggregationsdk.SHAREitGameWrapper;

/**
 * Switches from the SDK's one synced cloud config; a key it lacks reads the default.
 */
public class CloudConfig {
    public static boolean getBooleanConfig(Context context, String key, boolean defaultValue) {
        // The default goes in as "true" or "false" and the result is parsed back, so only "true"
        // in any case gives true: "1" or "yes" give false.
        return Boolean.parseBoolean(SHAREitGameWrapper.getStringConfig(key, String.valueOf(defaultValue)));
    }

    public static String getStringConfig(Context context, String key, String defaultValue) {
        return SHAREitGameWrapper.getStringConfig(key, defaultValue);
    }
}
