package sunit.promotionvideo.model;

/**
 * A playback entry: its path or url, the video's size, whether it plays once ready, and its
 * duration and position in ms, which start at zero.
 */
public class PlayItem {
    public String path;

    public int width;
    public int height;

    public boolean playWhenReady;
    public int duration;
    public int position;

    public PlayItem(String path, boolean playWhenReady) {
        this.path = path;
        this.playWhenReady = playWhenReady;
        duration = 0;
        position = 0;
    }
}
