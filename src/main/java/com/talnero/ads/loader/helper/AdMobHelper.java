/*
 * initialize reports success synchronously on the caller's thread before it returns; onInitFailed
 * is never called here.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

/** Starts Google's ad SDKs before an IMA load; the IMA SDK here needs no start. */
public class AdMobHelper {
    public interface InitListener {
        void onInitFinished();

        void onInitFailed(String message);
    }

    public static void initialize(Context context, InitListener listener) {
        listener.onInitFinished();
    }
}
