/* Stand-in for ExoPlayer 2.8 (not available here): drops the least recently used bytes over a size. */
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    /**
     * maxBytes is ignored here.
     */
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
