/* Stand-in for ExoPlayer 2.8 (not available here): a media source to prepare a player with. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
    final class MediaPeriodId {
    }
}
