/*
 * Holds the promotion video's static state: the application context, from which getSettings builds
 * a new Settings on each call, and the mute flag.
 */
package com.sunit.promotionvideo.openapi;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

/**
 * The promotion video's shared state: the application context (set as the app starts), its
 * settings, and whether the videos play muted.
 */
public class VideoPromote {
    public static Context applicationCtx;
    public static boolean mIsMute;

    public static Settings getSettings() {
        return new Settings(applicationCtx);
    }
}
