/*
 * Keeps a loaded ad with its key and an expiry fixed at construction on the elapsed-realtime
 * clock, which wall-clock changes do not move.
 */
package com.talnero.ads.base;

import android.os.SystemClock;

/**
 * A loaded ad: the network's ad object, kept until its cache time runs out, under its key.
 */
public class AdWrapper {
    private final AdInfo adInfo;
    private final long expireTime;
    private final Object ad;
    private final String key;

    public AdWrapper(AdInfo adInfo, long cacheMs, Object ad, String key) {
        this.adInfo = adInfo;
        // Example: built at uptime 1000 ms with cacheMs 60000, the wrapper stays valid until
        // uptime 61000 ms.
        this.expireTime = SystemClock.elapsedRealtime() + cacheMs;
        this.ad = ad;
        this.key = key;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public Object getAd() {
        return ad;
    }

    public String getKey() {
        return key;
    }

    /** Not expired, and a full-screen ad still able to show. */
    public boolean isValid() {
        return SystemClock.elapsedRealtime() < expireTime && (!(ad instanceof InterstitialAd) || ((InterstitialAd) ad).isValid());
    }

    /** Whether a network's event object stands for this full-screen ad: its inner ad. */
    boolean isFor(Object o) {
        // Only for full-screen ads, since the cast fails for any other ad; the match is by
        // identity, not by equals.
        return ((InterstitialAd) ad).getAd() == o;
    }
}
