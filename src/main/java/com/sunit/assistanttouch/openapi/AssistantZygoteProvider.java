package com.sunit.assistanttouch.openapi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The SDK's host activity: the resumed activity, which the float ball, the promotion video and the
 * SDK's dialogs attach to. The SDK's start attaches it to the application before any activity
 * runs.
 */
public class AssistantZygoteProvider {
    private static Activity hostActivity;

    /** The resumed activity, or null while none is resumed. */
    public static Activity getHostActivity() {
        return hostActivity;
    }

    public static void attach(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                hostActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (hostActivity == activity) {
                    hostActivity = null;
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
