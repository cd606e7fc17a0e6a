/* Stand-in for ExoPlayer 2.8 (not available here): helpers. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** The type a file name's extension names: .mpd DASH, .m3u8 HLS, else other. */
    public static int inferContentType(String fileName) {
        // No SmoothStreaming check here, unlike ExoPlayer.
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        // Lacks ExoPlayer's app version and library suffix.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
