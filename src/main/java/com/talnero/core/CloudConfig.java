package com.talnero.core;

import android.content.Context;

import com.talnero.ads.data.CloudConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads switches from the SDK's one synced cloud config: the whole server answer, kept under
 * "game_ad"; a key it lacks reads the default.
 */
public class CloudConfig {
    private static JSONObject config() {
        try {
            return new JSONObject(CloudConfigManager.getInstance().getConfig("game_ad", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static boolean getBooleanConfig(Context context, String key, boolean defaultValue) {
        return config().optBoolean(key, defaultValue);
    }

    public static String getStringConfig(Context context, String key, String defaultValue) {
        return config().optString(key, defaultValue);
    }
}
