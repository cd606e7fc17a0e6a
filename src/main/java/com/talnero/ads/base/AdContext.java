/*
 * Wraps the context the mediation passes in. getAppContext asks that context for its application
 * context on every call instead of storing one.
 */
package com.talnero.ads.base;

import android.content.Context;

/**
 * The context the mediation hands to each loader.
 */
public class AdContext {
    private final Context context;

    public AdContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }
}
