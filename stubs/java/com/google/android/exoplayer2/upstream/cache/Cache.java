/* Stand-in for ExoPlayer 2.8 (not available here): a cache of media bytes. */
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
