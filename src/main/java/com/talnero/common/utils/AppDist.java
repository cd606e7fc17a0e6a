/*
 * Returns the package name of the given context as the app id.
 */
package com.talnero.common.utils;

import android.content.Context;

/**
 * The id under which the app is distributed: its package name.
 */
public class AppDist {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
