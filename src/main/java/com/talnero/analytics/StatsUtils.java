/*
 * Turns raw measurements into the short labels that stats events carry.
 */
package com.talnero.analytics;

import android.util.Pair;

public class StatsUtils {
    /** The network of NetUtils.checkConnected: "MOBILE", "WIFI" or "OFFLINE". */
    public static String getNetwork(Pair<Boolean, Boolean> connected) {
        // Wi-Fi is checked first, so it wins when both flags are true.
        if (connected.second) {
            return "WIFI";
        }
        return connected.first ? "MOBILE" : "OFFLINE";
    }

    /**
     * The bucket of ascending bounds that holds the value: "[a,b)", "<first" or ">=last".
     */
    public static String getTimeScope(float value, float[] scopes) {
        // scopes must hold at least one bound. Example with {0, 1, 5}: -1 gives "<0", 3 gives
        // "[1,5)" and 5 gives ">=5"; bound prints 5.0 as "5" and 2.5 as "2.5".
        if (value < scopes[0]) {
            return "<" + bound(scopes[0]);
        }
        for (int i = 1; i < scopes.length; i++) {
            if (value < scopes[i]) {
                return "[" + bound(scopes[i - 1]) + "," + bound(scopes[i]) + ")";
            }
        }
        return ">=" + bound(scopes[scopes.length - 1]);
    }

    private static String bound(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
