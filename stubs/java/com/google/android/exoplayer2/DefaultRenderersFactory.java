/* Stand-in for ExoPlayer 2.8 (not available here): the default renderers; the stand-in player renders nothing. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context, DrmSessionManager drmSessionManager, int extensionRendererMode) {
    }
}
