/*
 * Stand-in for the Unity Ads banner SDK (not available here): it loads and shows nothing real and
 * answers through the listener the loader registers, on the main looper.
 */
package com.unity3d.services.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A load gives a plain view that reports its show once on screen; it fails when a test sets fill to false. */
public class UnityBanners {
    public static boolean fill = true;
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener listener) {
        UnityBanners.listener = listener;
    }

    public static void loadBanner(final Context context, final String placementId) {
        final boolean filled = fill;
        final IUnityBannerListener bannerListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!filled) {
                bannerListener.onUnityBannerError("no fill");
                return;
            }
            View view = new View(context);
            view.setMinimumHeight(50);
            // Show and hide fire on every attach and detach here, so re-adding the view reports a
            // new show.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    bannerListener.onUnityBannerShow(placementId);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    bannerListener.onUnityBannerHide(placementId);
                }
            });
            view.setOnClickListener(v -> bannerListener.onUnityBannerClick(placementId));
            bannerListener.onUnityBannerLoaded(placementId, view);
        });
    }
}
