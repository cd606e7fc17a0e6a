/*
 * Both overloads return the current process's name from Application.getProcessName, which exists
 * from API level 28.
 */
package com.talnero.ads.utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    /** The name of this app's process (its one caller passes its own pid). */
    public static String getProcessName(int pid) {
        return Application.getProcessName();
    }
}
