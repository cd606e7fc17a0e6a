/* Stand-in for ExoPlayer 2.8 (not available here): the renderers a player is built with. */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
