package com.talnero.ads.ad;

/** The game's interstitial API. (Mediation joins in with the ads part.) */
public class InterstitialAd {
    public static boolean isAdReady(String unitId, String scene) {
        return false;
    }

    public static void showAd(String unitId, IAdShowListener listener) {
    }

    public static void loadAd(String unitId) {
    }
}
