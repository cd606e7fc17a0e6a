/*
 * Answers whether another package is installed, and at what version, by asking the PackageManager;
 * every failed lookup, including a missing package, becomes null or false instead of an exception.
 * getAppStatus is built on getPackageInfo and maps its result onto the three status constants.
 */
package com.talnero.common.utils.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static final int APP_STATUS_UNINSTALLED = 0;
    public static final int APP_STATUS_INSTALLED = 1;
    public static final int APP_STATUS_NEED_UPGRADE = 2;

    public static boolean isAppInstalled(Context context, String pkg) {
        return getPackageInfo(context, pkg) != null;
    }

    /** 1 when installed at versionCode or newer, 2 when an older one is, 0 when none is. */
    public static int getAppStatus(Context context, String pkg, int versionCode) {
        PackageInfo info = getPackageInfo(context, pkg);
        if (info == null) {
            return APP_STATUS_UNINSTALLED;
        }
        // Example: asked for 120, an installed 118 gives 2, while 120 or 130 gives 1.
        return info.versionCode >= versionCode ? APP_STATUS_INSTALLED : APP_STATUS_NEED_UPGRADE;
    }

    public static boolean isInstallFromGP(Context context, String pkg) {
        try {
            // The installer's package name must equal this exact name; a null installer gives
            // false, and an unknown package makes the lookup throw, also read as false.
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(pkg));
        } catch (Exception e) {
            return false;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
