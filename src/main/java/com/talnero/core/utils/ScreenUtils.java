/*
 * Treats the screen as off whenever the PowerManager reports the device as not interactive.
 */
package com.talnero.core.utils;

import android.content.Context;
import android.os.PowerManager;

public class ScreenUtils {
    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !pm.isInteractive();
    }
}
