/*
 * Stretches a window to fill its parent both ways and sets its gravity. BaseDialogFragment passes
 * 0, which is no gravity.
 */
package com.talnero.paysdk.utils;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
    /** Lays the window over the whole screen, placed by the given gravity. */
    public static void adjustWindow(Window window, int gravity) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(gravity);
    }
}
