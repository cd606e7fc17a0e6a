/*
 * Posted as a Runnable. It checks each listener when it runs, and the seek callback always
 * precedes the state change.
 */
package sunit.promotionvideo.dispatch;

/**
 * Forwards onSeekCompleted, then reports state code 4; either listener may be null.
 */
public class SeekCompletedNotifier implements Runnable {
    public final ExoMediaPlayer player;

    public SeekCompletedNotifier(ExoMediaPlayer player) {
        this.player = player;
    }

    public void run() {
        if (player.listener != null) {
            player.listener.onSeekCompleted();
        }

        if (player.stateListener != null) {
            player.stateListener.onStateChanged(4);
        }
    }
}
