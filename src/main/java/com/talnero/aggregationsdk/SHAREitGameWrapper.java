/*
 * Parses the synced config text anew on every call and falls back to the default when the text
 * cannot be parsed or lacks the key.
 */
package com.talnero.aggregationsdk;

import com.talnero.ads.data.MediationCloudConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's remote switches, read from the SDK's synced cloud config.
 */
public class SHAREitGameWrapper {
    public static int getIntConfig(String key, int defaultValue, boolean realtime) {
        try {
            // The default goes through its text form and back again; a stored "30" yields 30,
            // while "abc" or "1.5" yields the default.
            return Integer.parseInt(getStringConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A top-level key of the synced cloud answer, or the default while it has none. */
    public static String getStringConfig(String key, String defaultValue) {
        try {
            JSONObject config = new JSONObject(MediationCloudConfig.getAdConfig());
            return config.has(key) ? config.getString(key) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
