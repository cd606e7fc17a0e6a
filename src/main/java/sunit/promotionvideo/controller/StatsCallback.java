/*
 * Marker type for statistics receivers; MediaVideoController casts any instance to StatsAdapter
 * before use.
 */
package sunit.promotionvideo.controller;

public interface StatsCallback {
}
