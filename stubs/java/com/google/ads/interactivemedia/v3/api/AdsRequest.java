/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    String adTagUrl;
    private ContentProgressProvider provider;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        this.provider = provider;
    }
}
