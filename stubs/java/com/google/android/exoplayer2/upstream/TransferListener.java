/* Stand-in for ExoPlayer 2.8 (not available here): is told of data transfers; the stand-in player transfers none. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
