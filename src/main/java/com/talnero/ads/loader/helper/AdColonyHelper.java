/*
 * Lets the config sync hand over AdColony ids; the call returns without reading the config.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

import org.json.JSONObject;

public class AdColonyHelper {
    /** Keeps the AdColony ids of a synced config; AdColony is not among this build's networks, so there are none to keep. */
    public static void saveAllAdColonyIds(Context context, JSONObject config) {
    }
}
