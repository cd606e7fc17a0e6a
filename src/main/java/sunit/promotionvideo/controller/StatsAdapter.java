/*
 * Gives empty implementations of every statistics hook MediaVideoController calls and holds the
 * VideoItem whose id keys the START stage; subclasses override only the hooks they need.
 */
package sunit.promotionvideo.controller;

import sunit.promotionvideo.item.VideoItem;

public class StatsAdapter implements StatsCallback {
    public VideoItem mediaInfo;

    public StatsAdapter(VideoItem videoItem) {
        this.mediaInfo = videoItem;
    }

    public void onComplete(int duration, int playCount) {
    }

    public void onMuteChanged(boolean muted) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onProgressStats(int duration, int startPosition, int currentPosition, int height, int width) {
    }

    public void onUnmuteChanged(boolean muted) {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }
}
