/*
 * getAd exposes the network's own object, which AdWrapper.isFor compares by identity.
 */
package com.talnero.ads.base;

/** A loaded full-screen ad, shown once through its network. */
public interface InterstitialAd {
    Object getAd();

    void show();

    boolean isValid();
}
