/* Stand-in for ExoPlayer 2.8 (not available here): a factory of data sources that read through a cache; the stand-in player reads no bytes. */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments are ignored; ExoPlayer reads through the cache.
     */
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags) {
    }
}
