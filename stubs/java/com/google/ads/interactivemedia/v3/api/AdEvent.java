/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, AD_BUFFERING, AD_PROGRESS,
        STARTED, CLICKED, SKIPPED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
