/*
 * Opens the game's detail url through the shared resolve-and-start helper.
 */
package sunit.update.shareit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnero.update.openapi.SUnitUpdate;

import sunit.update.flow.UpdateUtils;
import sunit.update.gp.GpDownloader;

/**
 * The update through the share app: opens the game's detail page there when the app is there.
 */
public class ShareItDownloader {

    public static boolean download(Context context, SUnitUpdate.UpdateResultListener listener) {
        // The listener is not used. False means no installed app handles the detail url.
        return GpDownloader.startIfResolved(context, new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateUtils.getGameDetailUrl())));
    }
}
