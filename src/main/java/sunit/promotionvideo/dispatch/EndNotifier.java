package sunit.promotionvideo.dispatch;

/**
 * Forwards onCompleted only, and reports no state code.
 */
public class EndNotifier implements Runnable {
    public final ExoMediaPlayer player;

    public EndNotifier(ExoMediaPlayer player) {
        this.player = player;
    }

    public void run() {
        if (player.listener != null) {
            player.listener.onCompleted();
        }
    }
}
