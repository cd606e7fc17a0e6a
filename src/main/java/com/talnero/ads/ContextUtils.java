/*
 * Gives callers the context that ObjectStore holds, returned from getAplContext exactly as
 * ObjectStore returns it.
 */
package com.talnero.ads;

import android.content.Context;

import com.talnero.common.lang.ObjectStore;

public class ContextUtils {
    /** The application context the SDK was started with. */
    public static Context getAplContext() {
        return ObjectStore.getContext();
    }
}
