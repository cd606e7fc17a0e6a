/*
 * A single instance, created when the class loads; callers of getLocation must handle null, the
 * only value it returns.
 */
package com.talnero.ads.location;

import android.util.Pair;

/** The device's location as latitude and longitude text. */
public class MixLocationManager {
    private static final MixLocationManager INSTANCE = new MixLocationManager();

    public static MixLocationManager getInstance() {
        return INSTANCE;
    }

    /** The app holds no location permission, so no location is known. */
    public Pair<String, String> getLocation() {
        return null;
    }
}
