/* Stand-in for ExoPlayer 2.8 (not available here): a factory of data sources for local and network uris; the stand-in player reads no bytes. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All three arguments are ignored in this stub.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener, DataSource.Factory baseDataSourceFactory) {
    }
}
