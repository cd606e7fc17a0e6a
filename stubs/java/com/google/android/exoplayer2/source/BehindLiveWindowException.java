/* Stand-in for ExoPlayer 2.8 (not available here): a live stream read behind its window. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
