/* Stand-in for ExoPlayer 2.8 (not available here): playback parameters, passed as a type only. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
