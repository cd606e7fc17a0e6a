/*
 * Exercises the night notification with its cloud switch on, from the program's start to the
 * service's stop. Before the class runs, the server is given a config whose night window covers
 * the current time. Tests flip the screen by setting PowerManager's interactive flag and sending
 * the matching broadcast, then read started services from the shadow Application. Each config
 * change is applied with a forced doSync. The server is reset once the class ends.
 */
package com.talnero.longevity;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import com.blast.stackycolors.TestApp;
import com.talnero.ads.data.CloudConfigManager;
import com.talnero.longevity.night.NightNotifyManager;
import com.talnero.longevity.night.NightNotifyService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The night notification with its cloud switch on, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class NightNotifyTest {
    /** The server's cloud config with the switch on and a night scope around now, or after now. */
    static void serveNightConfig(boolean aroundNow) throws Exception {
        // Starts from the server's stored config file so that every other key keeps its usual
        // value.
        JSONObject config = new JSONObject(Files.readString(Path.of("stubs/server/files/omc_config")));
        LocalTime now = LocalTime.now();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // Example: at 14:10 the window is 13:10-15:10 when aroundNow is true, which contains now,
        // and 15:10-17:10 when it is false, which starts after now.
        LocalTime begin = aroundNow ? now.minusHours(1) : now.plusHours(1);
        config.put("night_notify_switch", true).put("night_notify_time", begin.format(hm) + "-" + begin.plusHours(2).format(hm));
        TestApp.server("/__set?path=/omc_config", config.toString());
    }

    @BeforeClass
    public static void nightConfig() throws Exception {
        serveNightConfig(true);
    }

    @AfterClass
    public static void reset() throws Exception {
        TestApp.server("/__reset", "");
    }

    /**
     * Waits until a service start is queued, then removes it, so the next call sees only later
     * starts.
     */
    private static Intent nextService(Application app) {
        TestApp.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    /** The screen turns off or on, as the system tells it. */
    private static void screen(Application app, boolean on) {
        // The flag is set before the broadcast, so code that handles the broadcast and asks
        // PowerManager sees the same state.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void notifiesOnceANightWhileTheScreenIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        // Gives the start-up work time to run before the screen-on check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestApp.sleepAndIdle(300);
        assertNull("the screen is on", shadowOf(app).getNextStartedService());

        // a start that the system refuses is tried again at the next screen change
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // The wrapper makes startForegroundService throw, as the system does when it refuses the
        // start.
        NightNotifyManager.getInstance().startNotifyService(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("no foreground start from the background");
            }
        });
        TestApp.sleepAndIdle(300);
        screen(app, false);
        // The retry is driven by the screen-off broadcast, not by time.
        Intent show = nextService(app);
        assertEquals(NightNotifyService.class.getName(), show.getComponent().getClassName());
        // notify_status 1 asks the service to show, and the 2 below asks it to stop.
        assertEquals(1, show.getIntExtra("notify_status", 0));
        NightNotifyService service = Robolectric.buildService(NightNotifyService.class, show).create().startCommand(0, 1).get();
        assertTrue(NightNotifyService.isRunning);
        // A running service holds a foreground notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // out of the night scope the service is asked to stop
        serveNightConfig(false);
        CloudConfigManager.getInstance().doSync(app, "app_init", true);
        screen(app, true);
        Intent stop = nextService(app);
        assertEquals(2, stop.getIntExtra("notify_status", 0));
        Robolectric.buildService(NightNotifyService.class, stop).create().startCommand(0, 2);
        assertFalse(NightNotifyService.isRunning);

        // back in the scope, but it notified today already
        serveNightConfig(true);
        CloudConfigManager.getInstance().doSync(app, "app_init", true);
        screen(app, false);
        TestApp.sleepAndIdle(300);
        // Screen off inside the window starts nothing this time, because the notification was
        // already shown today.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
