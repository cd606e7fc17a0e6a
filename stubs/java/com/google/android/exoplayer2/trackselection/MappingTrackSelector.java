/* Stand-in for ExoPlayer 2.8 (not available here): a selector that maps tracks to renderers. */
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
}
