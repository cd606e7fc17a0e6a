/*
 * A singleton that must be registered on the Application before the payment activities start.
 * After that, every activity's creation is checked for the sppManagerKey extra and, when it is
 * present, the matching session is restored by its int key. The other lifecycle callbacks do
 * nothing.
 */
package com.talnero.paysdk.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talnero.paysdk.cache.PaySessionManager;

/**
 * Watches the app's activities: one created with a payment's "sppManagerKey" (see
 * PayResultDispatcher.attachManagerKey) gets that payment's saved session back.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Call once per application: the callback list does not de-duplicate, so a second call would
     * deliver each event twice.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // hasExtra is checked first so ordinary activities restore nothing; a null intent is
        // skipped too.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("sppManagerKey")) {
            // The 0 fallback applies only when the extra exists but is not an int.
            PaySessionManager.getInstance().restoreSession(activity.getIntent().getIntExtra("sppManagerKey", 0));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
