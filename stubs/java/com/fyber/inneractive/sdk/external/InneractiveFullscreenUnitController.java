/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The full-screen ad: show reports the impression, then the video played to its end unless a
 * test sets watchToEnd to false, then the dismissal.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    public static boolean watchToEnd = true;
    private InneractiveFullscreenAdEventsListener listener;
    private InneractiveFullscreenVideoContentController content;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController content) {
        this.content = content;
    }

    /**
     * The context is ignored and nothing opens on screen here; all the events arrive in one
     * main-looper turn, unlike the SDK, which shows a full-screen ad with it.
     */
    public void show(Context context) {
        final boolean toEnd = watchToEnd;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdImpression(spot);
            if (content != null && toEnd) {
                content.listener.onProgress(30, 30);
                content.listener.onCompleted();
            }
            listener.onAdDismissed(spot);
        });
    }
}
