/* Stand-in for ExoPlayer 2.8 (not available here): DASH media. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {
    DashMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {
        /**
         * Both factories are ignored here; ExoPlayer loads manifest and chunks through them.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
