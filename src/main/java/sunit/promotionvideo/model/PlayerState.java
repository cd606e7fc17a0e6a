/*
 * Lifecycle states a player moves through, including buffering and error.
 */
package sunit.promotionvideo.model;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED,
    RELEASED,
    ERROR,
    BUFFERING_START
}
