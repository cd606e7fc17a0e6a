/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    static String appId;
    static boolean gdprConsent;

    /**
     * Only the app id is kept here and nothing starts up, unlike the Fyber SDK, which initializes
     * itself with it.
     */
    public static void initialize(Context context, String appId) {
        InneractiveAdManager.appId = appId;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }
}
