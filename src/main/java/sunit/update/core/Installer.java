/*
 * Starts the system install of a downloaded APK through a view intent. install first writes the
 * path to the log and reports the install start with the jump type's code, then starts the intent.
 * startInstall can be called alone to skip the report.
 */
package sunit.update.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnero.common.appertizers.Logger;

import sunit.update.flow.JumpType;
import sunit.update.stats.StatsReporter;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public class Installer {

    public static void install(Context context, Uri uri, String apkPath, JumpType type) {
        Logger.d("Installer", "#install " + apkPath);
        StatsReporter.reportInstallStart(context, String.valueOf(type.code));
        startInstall(context, uri);
    }

    public static void startInstall(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context. The read grant lets the installer
        // open a content Uri such as the one FileUris makes from Android 7 on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
