/*
 * Stand-in for the MoPub ad SDK (not available here): it loads and shows nothing real and
 * answers through the listener the loader registers, on the main looper.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A load fills unless a test sets fill to false (then NETWORK_NO_FILL); a shown video plays to its
 * end, rewards and closes.
 */
public class MoPubRewardedVideos {
    public static boolean fill = true;
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean filled = fill;
        final MoPubRewardedVideoListener videoListener = listener;
        // Unlike MoPub, no request is made; the answer depends only on fill as read at the call.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loaded.add(adUnitId);
                videoListener.onRewardedVideoLoadSuccess(adUnitId);
            } else {
                videoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            return;
        }
        final MoPubRewardedVideoListener videoListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            // The whole playback is reported at once, with no video shown.
            videoListener.onRewardedVideoStarted(adUnitId);
            videoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
            videoListener.onRewardedVideoClosed(adUnitId);
        });
    }
}
