/* Stand-in for ExoPlayer 2.8 (not available here): receives analytics events; the stand-in player sends none. */
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
