/*
 * Passes interstitial calls on to AdMediation. isAdReady depends on the unit's cache alone,
 * whatever scene is given.
 */
package com.talnero.ads.ad;

import com.talnero.ads.base.AdMediation;

/** The game's interstitial API. */
public class InterstitialAd {
    public static boolean isAdReady(String unitId, String scene) {
        return AdMediation.isReady(unitId);
    }

    public static void showAd(String unitId, IAdShowListener listener) {
        AdMediation.show(unitId, listener);
    }

    public static void loadAd(String unitId) {
        AdMediation.load(unitId);
    }
}
