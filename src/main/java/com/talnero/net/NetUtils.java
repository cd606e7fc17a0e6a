/*
 * Reads the active network from the ConnectivityManager. activeNetwork is package-visible so that
 * NetworkStatus shares the same lookup, and a missing service or no active network gives null,
 * read as not connected.
 */
package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

public class NetUtils {
    public static boolean isBlank(String s) {
        // Whitespace-only counts as blank: "  " gives true.
        return s == null || s.trim().isEmpty();
    }

    /** first: a mobile network is connected; second: a wifi network is connected. */
    public static Pair<Boolean, Boolean> checkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: a connected network of any type other than wifi gives (true, false), wifi gives
        // (false, true), and no network or one still connecting gives (false, false).
        boolean connected = info != null && info.isConnected();
        boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        return Pair.create(connected && !wifi, wifi);
    }

    public static boolean isWifi(Context context) {
        return checkConnected(context).second;
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
