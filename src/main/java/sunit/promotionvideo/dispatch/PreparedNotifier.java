/*
 * A Runnable that reads both listeners from the player at run time. The prepared callback always
 * goes out before the state change.
 */
package sunit.promotionvideo.dispatch;

/**
 * Forwards onPrepared, then reports state code 8, the same code start uses.
 */
public class PreparedNotifier implements Runnable {
    public final ExoMediaPlayer player;

    public PreparedNotifier(ExoMediaPlayer player) {
        this.player = player;
    }

    public void run() {
        if (player.listener != null) {
            player.listener.onPrepared();
        }

        if (player.stateListener != null) {
            player.stateListener.onStateChanged(8);
        }
    }
}
