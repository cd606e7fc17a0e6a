/* Stand-in for ExoPlayer 2.8 (not available here): the buffer memory of a load control. */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    /**
     * Both arguments are ignored here.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
