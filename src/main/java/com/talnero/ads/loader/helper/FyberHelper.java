/*
 * The synchronized flag check lets only the first call initialise the SDK; concurrent callers
 * wait, and later calls return at once.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.talnero.ads.data.MediationCloudConfig;

/** Starts the Fyber SDK once, with the app key from the cloud config. */
public class FyberHelper {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            InneractiveAdManager.initialize(context, MediationCloudConfig.getAppKeyFromConfig("fyber"));
            initialized = true;
        }
    }
}
