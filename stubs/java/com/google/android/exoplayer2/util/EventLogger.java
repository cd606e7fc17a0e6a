/* Stand-in for ExoPlayer 2.8 (not available here): logs a player's analytics events; the stand-in player sends none. */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
    /**
     * The selector is ignored here.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
