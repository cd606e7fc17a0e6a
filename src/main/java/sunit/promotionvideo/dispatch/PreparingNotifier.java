/*
 * A Runnable that reads both listeners from the player at run time. The preparing callback always
 * goes out before the state change.
 */
package sunit.promotionvideo.dispatch;

/**
 * Forwards onPreparing, then reports state code 8, as start and resume do.
 */
public class PreparingNotifier implements Runnable {
    public final ExoMediaPlayer player;

    public PreparingNotifier(ExoMediaPlayer player) {
        this.player = player;
    }

    public void run() {
        if (player.listener != null) {
            player.listener.onPreparing();
        }

        if (player.stateListener != null) {
            player.stateListener.onStateChanged(8);
        }
    }
}
