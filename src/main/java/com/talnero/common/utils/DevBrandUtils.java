/*
 * Tells the MIUI case apart by comparing Build.MANUFACTURER, ignoring case, with one maker's name.
 */
package com.talnero.common.utils;

import android.os.Build;

/**
 * The device maker's system, where the SDK's windows must adapt to it.
 */
public class DevBrandUtils {

    public static class MIUI {
        public static boolean isMIUI() {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }
}
