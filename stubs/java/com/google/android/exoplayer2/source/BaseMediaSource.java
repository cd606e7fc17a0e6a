/* Stand-in for ExoPlayer 2.8 (not available here): the media at a uri; the stand-in player only looks whether a local one exists. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.File;

public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;

    /**
     * Unlike ExoPlayer's BaseMediaSource, this stub keeps the uri and loads nothing.
     */
    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The file of a uri with no scheme or "file", else null (a network source). */
    public File localFile() {
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme) ? new File(uri.getPath()) : null;
    }
}
