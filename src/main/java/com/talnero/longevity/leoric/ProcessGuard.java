package com.talnero.longevity.leoric;

import android.content.Context;

import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.utils.ProcessUtils;

public class ProcessGuard {
    /**
     * Sorts the current process by its name and hands it to the matching ProcessWakeDispatcher
     * handler, only while AliveSwitch is on. The check runs after a 500 ms delay on a TaskHelper
     * thread.
     */
    public static void scheduleProcessCheck(final Context context) {
        // Runs after a 500 ms delay
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (sunit.sdkalive.keeplive.AliveSwitch.isEnabled()) {
                    String procName = ProcessUtils.getProcessName(android.os.Process.myPid());
                    String pkgName = context.getPackageName();
                    // The order matters here. A name that starts with the package name and ends in
                    // "transfer" takes the transfer branch, not the main one.
                    if (procName.endsWith("transfer")) {
                        try {
                            ProcessWakeDispatcher.getInstance().onTransferProcess(context);
                        } catch (Throwable ignored) {
                        }
                    } else if (procName.startsWith("org.android.proc")) {
                        try {
                            ProcessWakeDispatcher.getInstance().onDaemonProcess(context);
                        } catch (Throwable ignored) {
                        }
                    } else if (procName.startsWith(pkgName)) {
                        ProcessWakeDispatcher.getInstance().onMainProcess(context);
                    }
                }
            }
        }, 500);
    }
}
