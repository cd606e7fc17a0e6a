/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
