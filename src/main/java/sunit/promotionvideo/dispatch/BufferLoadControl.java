/*
 * Passes every buffering parameter unchanged to ExoPlayer's DefaultLoadControl. The values
 * themselves are chosen by whoever builds the player, not here.
 */
package sunit.promotionvideo.dispatch;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * The buffering policy the player is built with: buffer sizes and times in milliseconds.
 */
public class BufferLoadControl extends DefaultLoadControl {
    public BufferLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                             int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        super(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, targetBufferBytes,
                prioritizeTimeOverSizeThresholds);
    }
}
