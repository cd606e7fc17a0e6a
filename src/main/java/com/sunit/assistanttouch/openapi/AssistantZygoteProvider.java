/*
 * Tracks the resumed activity through lifecycle callbacks that attach registers on the
 * application. On resume, the activity becomes the host, and the float-ball popup is asked to show
 * through a task posted on its decor view. On pause, the host is cleared only if it is still that
 * activity. On destroy, the popup data is refreshed if a float ball is showing in that activity's
 * window. getHostActivity reads the static field that these callbacks write.
 */
package com.sunit.assistanttouch.openapi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.PopupWindow;

import sunit.at.data.PopupManager;
import sunit.at.floatball.FloatBallPopup;
import sunit.at.floatball.PromoteFloatBallPopup;

/**
 * The SDK's host activity: the resumed activity, which the float ball, the promotion video and the
 * SDK's dialogs attach to. The SDK's start attaches it to the application before any activity
 * runs. The float ball shows on each resumed activity and is released with the one that holds it.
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
                // Set before the popup task is posted, so any code that runs the posted task finds
                // this activity as its host.
                hostActivity = activity;
                // once the activity's window is there
                activity.getWindow().getDecorView().post(() -> PopupManager.getInstance().showPopup());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only clears the host if it is still this activity, so a pause that arrives after
                // another activity has resumed leaves that other activity as the host.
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
                // The destroyed window's token is compared with each float ball's token; only a
                // float ball showing in this window triggers refreshData.
                IBinder token = activity.getWindow().getDecorView().getWindowToken();
                if (holds(FloatBallPopup.instance, token) || holds(PromoteFloatBallPopup.instance, token)) {
                    PopupManager.getInstance().refreshData();
                }
            }
        });
    }

    private static boolean holds(PopupWindow popup, IBinder token) {
        // True only for a non-null popup that is showing and whose content view belongs to the
        // window with this token; == compares the binder objects by identity.
        return popup != null && popup.isShowing() && popup.getContentView().getApplicationWindowToken() == token;
    }
}
