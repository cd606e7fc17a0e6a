/*
 * Adds to FrameLayout only the callback interface through which a media view tells its owner about
 * mute changes and finished playback.
 */
package com.sunit.promotionvideo.player.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that plays media, and tells its owner of the media's status.
 */
public abstract class BaseMediaView extends FrameLayout {
    public interface MediaStatusCallback {
        void onMuteChanged(boolean isMute);

        void onMediaCompleted();
    }

    public BaseMediaView(Context context) {
        super(context);
    }
}
