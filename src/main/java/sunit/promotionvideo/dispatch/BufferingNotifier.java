/*
 * Posted as a Runnable. It reads the player's listeners when it runs, not when it is created, so a
 * listener cleared in between is simply skipped.
 */
package sunit.promotionvideo.dispatch;

/**
 * Forwards onBuffering, then reports state code 8; either listener may be null.
 */
public class BufferingNotifier implements Runnable {
    public final ExoMediaPlayer player;

    public BufferingNotifier(ExoMediaPlayer player) {
        this.player = player;
    }

    public void run() {
        if (player.listener != null) {
            player.listener.onBuffering();
        }

        if (player.stateListener != null) {
            player.stateListener.onStateChanged(8);
        }
    }
}
