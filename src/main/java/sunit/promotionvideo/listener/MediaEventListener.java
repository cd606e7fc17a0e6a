/*
 * Playback lifecycle events a VideoPlayer reports to its play listener; MediaVideoController
 * implements them.
 */
package sunit.promotionvideo.listener;

public interface MediaEventListener {
    void onCompleted();

    void onError(String reason, Throwable error);

    void onPrepared();

    void onPreparing();

    void onSeekCompleted();

    void onStarted();

    void onBuffering();
}
