/*
 * Builds a VIEW intent for a url, limited to browsable handlers, and starts it only after
 * something resolves it, so callers get a boolean rather than an exception.
 */
package com.talnero.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnero.common.appertizers.Logger;

public class AppStarter {
    /**
     * Opens the url in a browser without a chooser; false when nothing takes it.
     */
    public static boolean startBrowserNoChoice(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A context that is not an activity needs NEW_TASK to start one, so callers from a service
        // or the application context pass true.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            // Starting can still fail after resolveActivity passed, so the failure is logged and
            // read as false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.w("AppStarter", "startBrowserNoChoice", e);
            return false;
        }
    }
}
