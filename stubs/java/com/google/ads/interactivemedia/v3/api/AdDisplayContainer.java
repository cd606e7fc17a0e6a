/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup container;

    public void setAdContainer(ViewGroup container) {
        this.container = container;
    }
}
