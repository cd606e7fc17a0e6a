/*
 * Wraps one SharedPreferences file per name, opened in private mode through the application
 * context, with typed getters and setters. Each setter commits its single change at once and
 * returns whether the write reached storage. Getters without a default fall back to "", 0 or 0L.
 */
package com.talnero.common.appertizers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key-value store in the app's shared preferences; unset values read as the default given,
 * or "", 0 and false.
 */
public class Settings {
    /**
     * The file used when no name is given; other stores here pass their own names, such as
     * "device" or "wake_up", and each name is a separate file.
     */
    private static final String DEFAULT_NAME = "Settings";
    private final SharedPreferences prefs;

    public Settings(Context context) {
        this(context, DEFAULT_NAME);
    }

    public Settings(Context context, String name) {
        // The application context is taken so that a Settings held for long keeps no activity
        // alive; the same name always reaches the same file.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return get(key, "");
    }

    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean set(String key, String value) {
        // commit writes synchronously on the calling thread, and a null value removes the key, so
        // a later get(key) returns the default again.
        return prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        // A key stored under another type, such as a String, makes the typed getters throw rather
        // than return the default.
        return prefs.getInt(key, defaultValue);
    }

    public boolean setInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
