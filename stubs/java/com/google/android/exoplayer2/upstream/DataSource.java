/* Stand-in for ExoPlayer 2.8 (not available here): a source of media bytes and its factory; the stand-in player reads none. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
