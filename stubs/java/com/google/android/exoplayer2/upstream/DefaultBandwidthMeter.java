/* Stand-in for ExoPlayer 2.8 (not available here): the default bandwidth meter; nothing is transferred, so it measures nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
