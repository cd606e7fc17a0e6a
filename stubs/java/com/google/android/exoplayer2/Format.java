/* Stand-in for ExoPlayer 2.8 (not available here): a media format, passed as a type only. */
package com.google.android.exoplayer2;

public final class Format {
}
