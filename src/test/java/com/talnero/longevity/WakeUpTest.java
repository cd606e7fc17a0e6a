/*
 * Checks the Alive_WakeUp records the keep-alive code writes and shows that, with the server's
 * unchanged config, the night notification never starts. The app's launch gives exactly one
 * record, with portal=user_launch, cold_boot=true, first=true and the time-since fields. Later
 * calls through WakeUpStats add records without first=.
 */
package com.talnero.longevity;

import android.app.Application;
import android.os.PowerManager;

import com.blast.stackycolors.TestApp;
import com.talnero.longevity.night.NightNotifyManager;
import com.talnero.longevity.stats.WakeUpStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.blast.stackycolors.TestApp.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive's start in a process of its own, with the cloud config as the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    @Test
    public void theMainProcessRecordsItsFirstWakeUpOnly() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Idles until the launch's single record exists, because it is written after start-up work
        // runs.
        TestApp.idleUntil(() -> events("Alive_WakeUp").size() == 1);
        String event = events("Alive_WakeUp").get(0);
        for (String field : new String[]{"portal=user_launch", "cold_boot=true", "first=true", "gaid=",
                "time_from_last_push=", "time_from_background_launch=", "time_from_foreground_launch="}) {
            assertTrue(event, event.contains(field));
        }

        WakeUpStats.recordWakeUp(app, WakeUpStats.BROADCAST_USER_PRESENT);
        WakeUpStats.recordColdBootWakeUp(app, WakeUpStats.JOB_SCHEDULER, "late");
        // The two calls together add exactly one record to the launch's record.
        assertEquals(2, events("Alive_WakeUp").size());
        assertTrue(events("Alive_WakeUp").get(1).contains("cold_boot=false"));
        // first= appears only in the launch's record.
        assertTrue(!events("Alive_WakeUp").get(1).contains("first="));

        // the night notification's cloud switch is off here: even with the screen off nothing starts
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // Called directly with the screen off, so that only the cloud switch can be what stops the
        // start.
        NightNotifyManager.getInstance().startNotifyService(app);
        TestApp.sleepAndIdle(300);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
