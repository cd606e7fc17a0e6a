/* Stand-in for ExoPlayer 2.8 (not available here): decides what a cache drops. */
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
