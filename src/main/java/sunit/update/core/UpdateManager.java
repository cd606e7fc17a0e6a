/*
 * Tells the update's result listener that the user cancelled, with code 1002. A null listener
 * makes it do nothing.
 */
package sunit.update.core;

import android.content.Context;

import com.talnero.update.openapi.SUnitUpdate;

/**
 * Ends an update flow that the user turned down.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void onUpdateCancel(Context context, SUnitUpdate.UpdateResultListener listener) {
        if (listener != null) {
            listener.onResult(1002, "#User cancelled the update");
        }
    }
}
