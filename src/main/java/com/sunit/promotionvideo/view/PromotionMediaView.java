/*
 * Plays one promotion video on a TextureView that fills this layout. setVideoData must run first,
 * because it builds the controller that setMuteState, startPlay and stopPlay use without a null
 * check. The controller reports back through the ControllerCallback methods here. The surface
 * listener hands the player a Surface when the texture appears and takes it away when the texture
 * goes, so playback may start either before or after the texture is ready.
 */
package com.sunit.promotionvideo.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.sunit.promotionvideo.player.view.BaseMediaView;
import com.talnero.common.appertizers.Logger;

import sunit.promotionvideo.controller.ControllerCallback;
import sunit.promotionvideo.controller.MediaVideoController;
import sunit.promotionvideo.controller.StatsAdapter;
import sunit.promotionvideo.item.VideoItem;
import sunit.promotionvideo.manager.PlayStatsManager;

/**
 * Plays one promotion video, looping, on a texture: it owns the video's controller, hands the
 * player the texture's surface, and reports the position and duration to PlayStatsManager.
 */
public class PromotionMediaView extends BaseMediaView implements ControllerCallback, TextureView.SurfaceTextureListener {
    private static final String TAG = "VP.MediaView";

    /**
     * Added as the only child at construction. onFrameSizeChanged may give it new layout params to
     * fit the frame inside the view.
     */
    public final TextureView textureView;
    public MediaVideoController controller;
    public VideoItem videoItem;
    public MediaStatusCallback statusCallback;
    /** 1 fits the whole frame in the view, keeping its aspect; otherwise the frame fills the view. */
    public int scaleMode;
    /** Whether playback pauses while the window is hidden and goes on when it shows again. */
    public boolean supportOptForWindowChange;
    public boolean muted;
    /**
     * Only onCompleted raises this count here, once per finished playthrough, loops included.
     */
    public int replayCount;

    public PromotionMediaView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoData(VideoItem videoItem) {
        this.videoItem = videoItem;
        // Each call builds a fresh controller for the item's id and points its stats at that same
        // item.
        controller = new MediaVideoController(this, videoItem.id);
        controller.statsCallback = new StatsAdapter(videoItem);
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setSupportOptForWindowChange(boolean support) {
        supportOptForWindowChange = support;
    }

    public void setMediaStatusCallback(MediaStatusCallback callback) {
        statusCallback = callback;
    }

    /**
     * Also kept in muted, so that startPlay can apply it again after the player starts.
     */
    public void setMuteState(boolean mute) {
        muted = mute;
        controller.setMuted(mute);
    }

    /** Plays from where the video was left, with the mute state set. */
    public void startPlay() {
        // The mute state is applied after start. The surface is attached here only if the texture
        // already exists; otherwise onSurfaceTextureAvailable supplies it later.
        controller.start(videoItem.videoUrl, true, true);
        controller.setMuted(muted);
        if (textureView.isAvailable()) {
            controller.player.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    public void stopPlay() {
        controller.release();
    }

    public int getReplayCount() {
        return replayCount;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Acts only when the option is on and a player exists. Becoming VISIBLE starts the player;
        // any other visibility, INVISIBLE or GONE, pauses it.
        if (supportOptForWindowChange && controller != null && controller.player != null) {
            if (visibility == VISIBLE) {
                controller.player.start();
            } else {
                controller.player.pause();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers the case where the texture arrives after playback has started. Before
        // setVideoData or startPlay nothing happens here, and startPlay attaches the surface
        // later.
        if (controller != null && controller.player != null) {
            controller.player.setSurface(new Surface(surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached from the surface before the texture goes away.
        if (controller != null && controller.player != null) {
            controller.player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once this method
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** The video ended: counted, then played again from the start while it loops. */
    @Override
    public void onCompleted() {
        // Counted and reported before the restart, so the callback sees every completion,
        // including those of a looping video.
        replayCount++;
        if (statusCallback != null) {
            statusCallback.onMediaCompleted();
        }
        // Restarts only when the controller loops and its player still exists; otherwise playback
        // stays ended.
        if (controller.loop && controller.player != null) {
            controller.player.restart();
        }
    }

    @Override
    public void onSeekTo(int position) {
        // Reports the seek position together with the controller's duration. videoItem and
        // controller are read without a check, so setVideoData must already have run.
        PlayStatsManager.getInstance().onProgress(this, videoItem.id, position, controller.getDuration());
    }

    @Override
    public void setVolume(boolean soundEnabled, boolean muted) {
        // Keeps the controller's mute state, so a later startPlay applies it again, and passes it
        // on to the owner's callback.
        this.muted = muted;
        if (statusCallback != null) {
            statusCallback.onMuteChanged(muted);
        }
    }

    @Override
    public void onError(String reason, Throwable error) {
        Logger.w(TAG, "play error: " + reason, error);
    }

    @Override
    public void onFrameSizeChanged(int width, int height) {
        // Fitting applies only in scale mode 1, and only after layout has given this view a size;
        // otherwise the texture keeps filling the whole view.
        if (scaleMode != 1 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scales by the smaller of the two ratios and centres the result. A 1280x720 frame in a
        // 1080x1920 view gives min(1080/1280, 1920/720) = 0.84375, so the texture becomes 1080x607
        // and sits centred vertically.
        float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        textureView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onEventChanged(int eventType) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
