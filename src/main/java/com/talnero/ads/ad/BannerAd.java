/*
 * Passes banner calls on to AdMediation. Showing in a container passes gravity 0; showing by
 * gravity passes a null container, so the banner docks in the resumed activity.
 */
package com.talnero.ads.ad;

import android.view.ViewGroup;

import com.talnero.ads.base.AdMediation;

/** The game's banner API. */
public class BannerAd {
    public static void showBanner(String unitId, ViewGroup container) {
        AdMediation.showBanner(unitId, container, 0);
    }

    public static void showBanner(String unitId, int gravity) {
        AdMediation.showBanner(unitId, null, gravity);
    }

    public static void hiddenBannerAd() {
        AdMediation.hideBanner();
    }
}
