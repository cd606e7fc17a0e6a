/* Stand-in for ExoPlayer 2.8 (not available here): estimates the bandwidth. */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
