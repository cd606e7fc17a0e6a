/*
 * Declares the notifications a video view gets from MediaVideoController: lifecycle changes, raw
 * state event codes, playback positions, buffer percentages, video and frame sizes, and volume
 * state.
 */
package sunit.promotionvideo.controller;

public interface ControllerCallback {
    void onBufferUpdate(int percent);

    void onCompleted();

    void onError(String reason, Throwable error);

    void onEventChanged(int eventType);

    void onFrameSizeChanged(int width, int height);

    void onPrepared();

    void onPreparing();

    void onReset();

    void onSeekTo(int position);

    void onStarted();

    void onStopped();

    void onVideoSizeChanged(int width, int height);

    void setVolume(boolean soundEnabled, boolean muted);
}
