/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad break: init reports it loaded; start pauses the content and buffers the ad up to its
 * first progress; resume plays it to its end and gives the content back.
 */
public class AdsManager {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private boolean paused;

    /**
     * Error listeners are kept but never called in this stub, unlike the IMA ads manager, which
     * reports playback errors to them.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    private void fire(final AdEvent.AdEventType... types) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdEvent.AdEventType type : types) {
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onAdEvent(new AdEvent(type));
                }
            }
        });
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.AD_BUFFERING, AdEvent.AdEventType.AD_PROGRESS);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused) {
            paused = false;
            fire(AdEvent.AdEventType.STARTED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    public void destroy() {
        eventListeners.clear();
        errorListeners.clear();
    }
}
