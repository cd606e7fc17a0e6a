/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext has
 * run.
 */
package com.talnero.common.lang;

import android.content.Context;

/**
 * Holds the application context that the SDK's parts share; the SDK's start sets it.
 */
public class ObjectStore {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        // Falls back to the given context itself when it has no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
