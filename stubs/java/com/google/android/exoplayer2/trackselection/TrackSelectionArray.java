/* Stand-in for ExoPlayer 2.8 (not available here): the selected tracks, passed as a type only. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
