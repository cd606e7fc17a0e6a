package com.talnero.ads.ad;

/** The game's rewarded API. (Mediation joins in with the ads part.) */
public class RewardedAd {
    public static boolean isAdReady(String unitId, String scene, String subPortal) {
        return false;
    }

    public static void showAd(String unitId, IAdShowListener listener) {
    }

    public static void loadAd(String unitId) {
    }

    public static void showRewardedBadgeView(String scene) {
    }

    public static void showRewardedBadgeView(String scene, String[] ids) {
    }
}
