/*
 * The listener is set before the load so it is in place for the load's events; it is a single
 * static setting, so a later call replaces it.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

public class UnityAdsHelper {
    /** Loads a banner of the placement, reporting to the listener. */
    public static void addBannerAdsListener(Context context, String placementId, IUnityBannerListener listener) {
        UnityBanners.setBannerListener(listener);
        UnityBanners.loadBanner(context, placementId);
    }
}
