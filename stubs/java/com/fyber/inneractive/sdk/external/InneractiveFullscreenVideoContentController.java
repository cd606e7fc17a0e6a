/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;
    private boolean overlayOutside;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }

    public void setOverlayOutside(boolean overlayOutside) {
        this.overlayOutside = overlayOutside;
    }
}
