/*
 * Both calls only forward to UpdateUtils. manualUpdate hands over the listener, which receives one
 * of the result codes above.
 */
package com.talnero.update.openapi;

import android.content.Context;

import sunit.update.flow.UpdateUtils;

/**
 * The in-app update's public calls. Result codes: 1001 newest (or a level in progress), 1002 the
 * user cancelled, 1004 no update info, 1005 the dialog can't show.
 */
public class SUnitUpdate {

    public interface UpdateResultListener {
        void onResult(int code, String msg);
    }

    /** Asks the update server again and shows the dialog when a newer version exists. */
    public static void manualUpdate(Context context, UpdateResultListener listener) {
        UpdateUtils.checkForUpdateWithListener(context, listener);
    }

    /** Whether the update info last fetched offers a newer version. */
    public static boolean needUpdate(Context context) {
        // The context argument is not used; the answer comes from whatever update info UpdateUtils
        // last fetched, and no request is made.
        return UpdateUtils.isNewerVersionAvailable();
    }
}
