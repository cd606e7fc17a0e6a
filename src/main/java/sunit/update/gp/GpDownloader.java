/*
 * Sends the update to the store app's page for the package named in the upgrade info.
 * GpDownloader.startIfResolved is also what ShareItDownloader uses, so both report false when no
 * app takes the intent.
 */
package sunit.update.gp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnero.update.openapi.SUnitUpdate;

import sunit.update.flow.UpdateUtils;

/**
 * The update through the Play Store: opens the app's store page when the store is there.
 */
public class GpDownloader {

    public static boolean download(Context context, SUnitUpdate.UpdateResultListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UpdateUtils.getUpgradeString("packageName")));
        // Pins the intent to the store app, so when it is absent nothing resolves and download
        // returns false.
        intent.setPackage("com.android.vending");
        return startIfResolved(context, intent);
    }

    /** Starts the intent when an app takes it; false when none does. */
    public static boolean startIfResolved(Context context, Intent intent) {
        // The flag is added before the check, so the caller's intent is changed even when false is
        // returned.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
