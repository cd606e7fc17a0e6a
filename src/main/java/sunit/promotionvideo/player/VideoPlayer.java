/*
 * Declares what a video player offers: loading a file, controlling playback, setting up the
 * surface and size, volume, and listeners for progress, state changes and video size.
 */
package sunit.promotionvideo.player;

import android.view.Surface;
import android.view.TextureView;

import sunit.promotionvideo.listener.MediaEventListener;
import sunit.promotionvideo.model.PlayerState;

public interface VideoPlayer {

    /**
     * This takes only a file path. The output target is set separately through setSurface or
     * setTextureView.
     */
    void setDataSource(String filePath, int startPosition);

    void seekTo(int progress);

    void setSurface(Surface surface);

    PlayerState getState();

    void setPlayListener(MediaEventListener mediaEventListener);

    void setOnProgressListener(ProgressListener listener);

    interface ProgressListener{
        void durationChanged(int duration);

        void onProgressChanged(int position);

        void onBufferUpdate(int bufferedPercent);
    }

    void setOnStateListener(StateListener listener);

    interface StateListener{
        void onStateChanged(int eventType);
    }

    void setOnVideoSizeListener(VideoSizeListener listener);

    interface VideoSizeListener{
        void onVideoSizeChange(int width, int height);
    }

    int getCurrentPosition();

    void pause();

    void start();

    boolean isPlaying();

    void release();

    void reset();

    int getDuration();

    void stop();

    boolean restart();

    /** 0 to 100. */
    void setVolume(int volume);

    void setTextureView(TextureView textureView);

    void setMuted(boolean mute);

    void setVideoSize(int width, int height);
}
