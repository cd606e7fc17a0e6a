package sunit.promotionvideo.model;

/**
 * A playback entry whose retry and error counters start at zero.
 */
public class PlayItem {
    public String title;

    public int startPos;
    public int endPos;

    public boolean enabled;
    public int retryCount;
    public int errorCount;

    public PlayItem(String title, boolean enabled) {
        this.title = title;
        this.enabled = enabled;
        retryCount = 0;
        errorCount = 0;
    }
}
