package com.talnero.longevity.night;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.talnero.common.utils.TaskHelper;

/**
 * 夜间唤醒通知管理
 */
public class NightNotifyManager {

    private volatile boolean serviceStarted;// 是否已启动服务
    private NightWakeState state;

    private static volatile NightNotifyManager instance;

    private NightNotifyManager() {
    }

    /**
     * Double-checked locking. The volatile instance makes other threads see the object only after
     * it is fully built.
     */
    public static NightNotifyManager getInstance() {
        if (instance == null) {
            synchronized (NightNotifyManager.class) {
                if (instance == null) {
                    instance = new NightNotifyManager();
                }
            }
        }
        return instance;
    }

    public void setState(NightWakeState state) {
        this.state = state;
    }

    public NightWakeState getState() {
        return state;
    }

    /**
     * Does nothing until setState has been called. The decision runs on a TaskHelper thread. The
     * service is started once, while it is neither marked started nor running and shouldNotify
     * holds. Otherwise, outside the night window, it is asked to stop.
     */
    public void startNotifyService(final Context context) {
        if (state == null) {
            return;
        }

        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (!serviceStarted && !NightNotifyService.isRunning && NightNotifyHelper.shouldNotify(context)) {
                    serviceStarted = true;
                    try {
                        Intent intent = new Intent(context, NightNotifyService.class);
                        // Only two notify_status values are sent: 1 here and 2 in
                        // stopNotifyService. Both go through startForegroundService.
                        intent.putExtra("notify_status", 1);
                        ContextCompat.startForegroundService(context, intent);
                    } catch (Exception e) {
                        // not started: a later call tries again
                        serviceStarted = false;
                    }
                } else if (!NightNotifyHelper.isInNightTimeScope(context)) {
                    stopNotifyService(context);
                }
            }
        });
    }

    /**
     * Sends a stop only when this manager marked the service started and the service reports
     * running. The flag is cleared first, so a later startNotifyService call can start it again.
     */
    public void stopNotifyService(final Context context) {
        if (serviceStarted && NightNotifyService.isRunning) {
            serviceStarted = false;
            try {
                Intent intent = new Intent(context, NightNotifyService.class);
                intent.putExtra("notify_status", 2);
                ContextCompat.startForegroundService(context, intent);
            } catch (Exception e) {
            }
        }
    }
}
