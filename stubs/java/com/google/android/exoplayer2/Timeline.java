/* Stand-in for ExoPlayer 2.8 (not available here): the periods of the prepared media; here one period of a known length. */
package com.google.android.exoplayer2;

public final class Timeline {
    private final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getPeriodCount() {
        return 1;
    }

    /**
     * periodIndex is ignored in this stub; every index gets the one length.
     */
    public Period getPeriod(int periodIndex, Period period) {
        period.durationMs = durationMs;
        return period;
    }

    public static final class Period {
        private long durationMs;

        public long getDurationMs() {
            return durationMs;
        }
    }
}
