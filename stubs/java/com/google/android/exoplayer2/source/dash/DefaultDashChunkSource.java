/* Stand-in for ExoPlayer 2.8 (not available here): the chunk source of DASH media. */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory {
        /**
         * The factory is ignored here.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
