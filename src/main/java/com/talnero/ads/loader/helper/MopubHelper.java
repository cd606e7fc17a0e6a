/*
 * The listener is told that initialisation finished synchronously, on the caller's thread, before
 * initializeRewardedVideo returns.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

import com.mopub.common.SdkInitializationListener;

/** Starts MoPub's rewarded video before a load; the MoPub SDK here needs no start. */
public class MopubHelper {
    public static void initializeRewardedVideo(Context context, SdkInitializationListener listener) {
        listener.onInitializationFinished();
    }
}
