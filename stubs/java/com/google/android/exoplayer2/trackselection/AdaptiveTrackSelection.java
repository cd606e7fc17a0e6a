/* Stand-in for ExoPlayer 2.8 (not available here): a selection that adapts to the bandwidth; the stand-in player has one track. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The meter is ignored; ExoPlayer adapts using its estimates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
