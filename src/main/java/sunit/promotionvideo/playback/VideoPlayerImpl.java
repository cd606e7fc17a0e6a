/*
 * Plays the promotion videos as local media, and can hold back the start.
 */
package sunit.promotionvideo.playback;

import sunit.promotionvideo.dispatch.ExoMediaPlayer;
import sunit.promotionvideo.model.MediaType;

/**
 * The player of the promotion videos, which are played from their local copies. With auto start
 * off, a source is only prepared; start() plays it.
 */
public class VideoPlayerImpl extends ExoMediaPlayer {
    /**
     * Defaults to true, so without a call to setAutoStart the parent class's two-argument path is
     * used.
     */
    private boolean autoStart = true;

    public VideoPlayerImpl() {
        super(MediaType.LOCAL_VIDEO);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void setDataSource(String path, int startPosition) {
        if (autoStart) {
            super.setDataSource(path, startPosition);
        } else {
            // Stores the start position in the inherited field before the one-argument
            // setDataSource is called, so it is in place when that call runs.
            this.startPosition = startPosition;
            setDataSource(path);
        }
    }
}
