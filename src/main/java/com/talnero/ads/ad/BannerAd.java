package com.talnero.ads.ad;

import android.view.ViewGroup;

/** The game's banner API. (Mediation joins in with the ads part.) */
public class BannerAd {
    public static void showBanner(String unitId, ViewGroup container) {
    }

    public static void showBanner(String unitId, int gravity) {
    }

    public static void hiddenBannerAd() {
    }
}
