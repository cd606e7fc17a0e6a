package com.sunit.promotionvideo.openapi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Provides the promotion video with the application context and the activity in front, which
 * hosts the popup. The SDK's start attaches it to the application before any activity runs.
 */
public class VideoZygoteProvider {
    private static WeakReference<Activity> hostActivity = new WeakReference<>(null);

    /** The resumed activity, or null while none is. */
    public static Activity getHostActivity() {
        return hostActivity.get();
    }

    public static void attach(Application app) {
        VideoPromote.applicationCtx = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                hostActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (hostActivity.get() == activity) {
                    hostActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
        });
    }
}
