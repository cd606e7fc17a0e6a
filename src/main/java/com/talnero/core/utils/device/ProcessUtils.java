package com.talnero.core.utils.device;

import android.app.ActivityManager;
import android.app.Application;

import com.talnero.common.lang.ObjectStore;

public class ProcessUtils {
    /** The name of the process with this pid, or "" when it is not among the app's processes. */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) ObjectStore.getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return pid == android.os.Process.myPid() ? Application.getProcessName() : "";
    }
}
