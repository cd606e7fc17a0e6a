/*
 * Collects the identity values that the config request carries, delegating each one to
 * AppInfoUtil, GameSettings or the SDK's BuildConfig. Nothing is cached here, so every call reads
 * the value afresh.
 */
package com.talnero.ads.utils;

import android.content.Context;

import com.talnero.data.GameSettings;
import com.talnero.sdk_core.BuildConfig;
import com.talnero.utils.AppInfoUtil;

/** The app's and the SDK's identity, as the config request carries it. */
public class AppIdentity {
    /** The app id the SDK was started with. */
    public static String getAppId(Context context) {
        return AppInfoUtil.getAppId(context);
    }

    public static String getPackageName(Context context) {
        return AppInfoUtil.getPackageName(context);
    }

    public static int getAppVerCode(Context context) {
        return AppInfoUtil.getAppVerCode(context);
    }

    public static int getSdkVerCode() {
        return AppInfoUtil.getSdkVerCode();
    }

    public static String getSdkVerName() {
        return AppInfoUtil.getSdkVerName();
    }

    public static String getUserId() {
        return GameSettings.getUserId();
    }

    /** The release channel: the build's flavour. */
    public static String getReleaseChannel() {
        // FLAVOR is fixed at build time, so every call returns the same channel.
        return BuildConfig.FLAVOR;
    }

    /** Whether the host is the platform's own app; a game never is. */
    public static boolean isPlatformApp() {
        return false;
    }
}
