package sunit.promotionvideo.listener;

/**
 * Type of the play listener the controller hands to its player.
 */
public interface MediaEventListener {
}
