/* Stand-in for ExoPlayer 2.8 (not available here): the DRM sessions of protected media; none is used here. */
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
}
