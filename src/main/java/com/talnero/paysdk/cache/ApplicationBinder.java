/*
 * Registers one anonymous ComponentCallbacks2 on the Application, whose only active hook is
 * onTrimMemory.
 */
package com.talnero.paysdk.cache;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Binds the payment sessions to the app's life: when its UI is hidden, and the process may be
 * ended, the sessions are saved so that ActivityMonitor can restore them.
 */
public class ApplicationBinder {
    public static void bind(Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN is 20 and every background level is higher, so levels 20,
                // 40, 60 and 80 save the sessions while the running-state levels 5, 10 and 15 do
                // not.
                if (level >= TRIM_MEMORY_UI_HIDDEN) {
                    PaySessionManager.getInstance().saveSessions();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });
    }
}
