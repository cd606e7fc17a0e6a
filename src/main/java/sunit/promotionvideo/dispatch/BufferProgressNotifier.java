package sunit.promotionvideo.dispatch;

/**
 * Keeps the percent given at creation and passes it to onBufferUpdate when run, if a progress
 * listener is set.
 */
public class BufferProgressNotifier implements Runnable {
    public final ExoMediaPlayer player;
    public final int percent;

    public BufferProgressNotifier(ExoMediaPlayer player, int percent) {
        this.player = player;
        this.percent = percent;
    }

    public void run() {
        if (player.progressListener != null) {
            player.progressListener.onBufferUpdate(percent);
        }
    }
}
