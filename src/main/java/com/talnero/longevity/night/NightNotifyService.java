/*
 * A started service driven entirely by its intent extra. Every start first creates the
 * low-importance channel and calls startForeground. It then either stays up, with isRunning true
 * and the notify time stored through NightNotifyHelper, or removes the notification and stops
 * itself. isRunning is volatile so that other threads see a change at once.
 */
package com.talnero.longevity.night;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnero.core.net.ServerTimeManager;

/**
 * The night notification as a foreground service: notify_status 1 shows it and records the
 * notify time, 2 takes it down.
 */
public class NightNotifyService extends Service {
    private static final String CHANNEL_ID = "night_notify";
    private static final int NOTIFICATION_ID = 0x4e49;

    public static volatile boolean isRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Creating a channel that already exists does no harm, so this repeats on every start.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        // startForeground comes before the branch because a service started as a foreground
        // service must call it promptly, even when it is about to stop.
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager())).build());
        // A null intent, a missing extra (read as 0) or any value other than 1, not only 2, takes
        // the stop branch.
        if (intent != null && intent.getIntExtra("notify_status", 0) == 1) {
            isRunning = true;
            NightNotifyHelper.setLastNotifyTime(this, ServerTimeManager.getInstance().getServerTimestamp());
        } else {
            isRunning = false;
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        // NOT_STICKY: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
