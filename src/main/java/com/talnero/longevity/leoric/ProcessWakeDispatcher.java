package com.talnero.longevity.leoric;

import android.content.Context;

import com.talnero.longevity.night.NightNotifyManager;
import com.talnero.longevity.night.NightWakeState;
import com.talnero.longevity.stats.WakeUpStats;

/**
 * Where a woken process goes, by its kind: the wake-up is recorded, and the main process considers
 * the night notification.
 */
public class ProcessWakeDispatcher {
    private static final ProcessWakeDispatcher INSTANCE = new ProcessWakeDispatcher();

    public static ProcessWakeDispatcher getInstance() {
        return INSTANCE;
    }

    public void onMainProcess(Context context) {
        WakeUpStats.recordColdBootWakeUp(context, WakeUpStats.USER_LAUNCH, null);
        NightNotifyManager.getInstance().setState(new NightWakeState(1, "main_process", WakeUpStats.USER_LAUNCH, null));
        NightNotifyManager.getInstance().startNotifyService(context);
    }

    public void onTransferProcess(Context context) {
        WakeUpStats.recordWakeUp(context, WakeUpStats.REMOTE_PROCESS);
    }

    public void onDaemonProcess(Context context) {
        WakeUpStats.recordWakeUp(context, WakeUpStats.SHADOW);
    }
}
