/*
 * Keeps the app id in a static field and reads everything else on demand: the package name and
 * version from the package manager, and the SDK version from its build constants.
 */
package com.talnero.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.sdk_core.BuildConfig;

/**
 * The host app's and the SDK's identity, as the SDK's requests and stats carry it. The app id is
 * the one the SDK was started with.
 */
public class AppInfoUtil {
    /**
     * Null until setAppId runs, and getAppId returns it as is, so a caller that asks before the
     * SDK's start gets null.
     */
    static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId(Context context) {
        return appId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVerCode(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        // Missing package info gives 0 for the code and "" for the name, so neither version getter
        // returns null.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVerName(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getSdkVerCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getSdkVerName() {
        return BuildConfig.VERSION_NAME;
    }
}
