/*
 * Application start hook whose init has an empty body, so calling it has no effect.
 */
package com.talnero.paysdk.internal.init;

import android.app.Application;

public class AppInitializer {
    /** Nothing more to prepare: ConfigUrlManager fills its default URLs when it is created. */
    public static void init(Application application) {
    }
}
