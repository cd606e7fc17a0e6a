/* Stand-in for ExoPlayer 2.8 (not available here): decoder counters, passed as a type only. */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
