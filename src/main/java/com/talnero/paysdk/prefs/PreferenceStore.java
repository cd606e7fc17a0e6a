/*
 * Static helpers over the SDK's named Settings store. Each call builds a new Settings on the
 * ObjectStore context, so this class caches nothing itself.
 */
package com.talnero.paysdk.prefs;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

/**
 * The pay client's preferences; unset values read "" and 0.
 */
public class PreferenceStore {
    private static Settings settings() {
        return new Settings(ObjectStore.getContext(), "SHAREitPay");
    }

    public static void putString(String key, String value) {
        settings().set(key, value);
    }

    public static String getString(String key) {
        return settings().get(key);
    }

    public static void putLong(String key, long value) {
        settings().setLong(key, value);
    }

    public static long getLong(String key) {
        return settings().getLong(key);
    }
}
