package com.talnero.ads.utils;

import android.content.Context;

import com.talnero.data.GameSettings;
import com.talnero.sdk_core.BuildConfig;
import com.talnero.utils.AppInfoUtil;

/** The app's and the SDK's identity, as the config request carries it. */
public class f {
    /** The app id the SDK was started with. */
    public static String a(Context context) {
        return AppInfoUtil.getAppId(context);
    }

    public static String b(Context context) {
        return AppInfoUtil.getPackageName(context);
    }

    public static int c(Context context) {
        return AppInfoUtil.getAppVerCode(context);
    }

    public static int a() {
        return AppInfoUtil.getSdkVerCode();
    }

    public static String b() {
        return AppInfoUtil.getSdkVerName();
    }

    public static String c() {
        return GameSettings.getUserId();
    }

    /** The release channel: the build's flavour. */
    public static String d() {
        return BuildConfig.FLAVOR;
    }

    /** Whether the host is the platform's own app; a game never is. */
    public static boolean e() {
        return false;
    }
}
