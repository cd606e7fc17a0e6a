package sunit.at;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.blast.stackycolors.MainActivity;
import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sunit.at.appinfo.AssistiveItem;
import sunit.at.data.AssistiveItemManager;
import sunit.at.data.PopupManager;
import sunit.at.floatball.FloatBallPopup;
import sunit.at.floatball.PromoteFloatBallPopup;

@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchTest {
    static final String BALLS = "/game/sdkGameFuncBall";

    /** Robolectric creates no manifest provider: the test installs it as the system would. */
    @Before
    public void installProvider() {
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.blast.stackycolors.assistanttouch");
    }

    @After
    public void reset() throws Exception {
        stub("/__reset", -1, "");
        AssistiveItemManager.instance = null;
        PopupManager.instance = null;
        FloatBallPopup.instance = null;
        PromoteFloatBallPopup.instance = null;
    }

    static void stub(String path, int status, String body) throws Exception {
        String q = status < 0 ? path : "/__set?path=" + path + "&status=" + status;
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.funcball.example" + q).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Beyla")) {
            if (item.msg.startsWith(name + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** An app outside this one that takes the action on the scheme. */
    static void handler(String pkg, String action, String scheme, String... categories) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String c : categories) {
            filter.addCategory(c);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static List<String> ids(List<AssistiveItem> items) {
        List<String> ids = new ArrayList<>();
        for (AssistiveItem item : items) {
            ids.add(item.itemId);
        }
        return ids;
    }

    @Test
    public void itemsLoadFromCacheThenServer() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        waitFor(() -> FloatBallPopup.instance != null && FloatBallPopup.instance.isShowing());
        System.out.println("ITEMS " + ids(manager.items) + " entrance " + manager.entranceItem + " special " + manager.specialItem);
        System.out.println("EVENTS " + events("AT_CFG_PullResult"));
        System.out.println("popup " + FloatBallPopup.instance + " " + (FloatBallPopup.instance == null ? "" : FloatBallPopup.instance.isShowing()));
    }
}
