/* Stand-in for ExoPlayer 2.8 (not available here): a track selection and its factory. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
