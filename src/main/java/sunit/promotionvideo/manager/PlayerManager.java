/*
 * Hands out promotion-video players from one shared instance.
 */
package sunit.promotionvideo.manager;

import sunit.promotionvideo.playback.VideoPlayerImpl;
import sunit.promotionvideo.player.VideoPlayer;

/**
 * Makes the players of the promotion videos.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Returns a new player on every call; nothing is cached.
     */
    public VideoPlayer createPlayer() {
        return new VideoPlayerImpl();
    }
}
