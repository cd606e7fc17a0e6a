/* Stand-in for ExoPlayer 2.8 (not available here): the track groups of a source, passed as a type only. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
