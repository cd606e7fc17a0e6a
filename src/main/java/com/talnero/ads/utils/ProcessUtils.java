package com.talnero.ads.utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    /** The name of this app's process with that pid, or "" for another. */
    public static String getProcessName(int pid) {
        return pid == android.os.Process.myPid() ? Application.getProcessName() : "";
    }
}
