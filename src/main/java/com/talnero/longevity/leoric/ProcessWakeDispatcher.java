/*
 * A singleton with one entry per process kind, each to be called when that process starts. The
 * main-process path records a cold-boot wake-up, sets the night notification state, starts its
 * service, and then registers a receiver so that each screen-off or screen-on broadcast starts the
 * service again. The other two paths only record a wake-up under their own kind.
 */
package com.talnero.longevity.leoric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talnero.longevity.night.NightNotifyManager;
import com.talnero.longevity.night.NightWakeState;
import com.talnero.longevity.stats.WakeUpStats;

/**
 * Where a woken process goes, by its kind: the wake-up is recorded, and the main process considers
 * the night notification at its start and at each turn of the screen off or on.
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
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this cannot
        // live in the manifest; the receiver is never unregistered here and lives as long as the
        // process.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The captured outer context is used, not the receiver's, so each call matches the
                // one made at start.
                NightNotifyManager.getInstance().startNotifyService(context);
            }
        }, screen);
    }

    public void onTransferProcess(Context context) {
        WakeUpStats.recordWakeUp(context, WakeUpStats.REMOTE_PROCESS);
    }

    public void onDaemonProcess(Context context) {
        WakeUpStats.recordWakeUp(context, WakeUpStats.SHADOW);
    }
}
