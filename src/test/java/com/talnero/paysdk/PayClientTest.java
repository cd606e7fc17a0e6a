/*
 * Tests the pay client inside the game's process: config fetch, storage and fallback URLs,
 * preloading and MD5 checks of cashier files, trade orders, payment sessions and their restore,
 * result dispatch, the database upgrade, URL choice and the pay dialog. Progress is read from the
 * SDK's debug log lines and from the test server's request counts, and replies are changed through
 * stub. The client's singletons are static, so freshPayClient resets the server and clears their
 * instance fields by reflection before the class and after each test. The next getInstance call
 * then builds each singleton again.
 */
package com.talnero.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.blast.stackycolors.MainActivity;
import com.blast.stackycolors.TestApp;
import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.cache.PayResultDispatcher;
import com.talnero.paysdk.cache.PaySessionManager;
import com.talnero.paysdk.cache.PaymentSession;
import com.talnero.paysdk.cache.TradeOrderHelper;
import com.talnero.paysdk.config.ConfigStore;
import com.talnero.paysdk.config.ConfigUrlManager;
import com.talnero.paysdk.config.SPConfigHelper;
import com.talnero.paysdk.database.DatabaseHelper;
import com.talnero.paysdk.database.DbSchema;
import com.talnero.paysdk.database.ExceptionRecord;
import com.talnero.paysdk.dialog.BaseDialogFragment;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;
import com.talnero.paysdk.preload.PreloadManager;
import com.talnero.paysdk.stats.StatsRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayClientTest {
    /**
     * These paths are matched against the server's request lines. JS is the cashier file that the
     * preload caches, and PRELOAD is the log tag the preload writes under.
     */
    private static final String CONFIG = "/aggregate-pay-gate/api/gateway/config";
    private static final String TRADE = "/aggregate-pay-gate/api/gateway/trade/create";
    private static final String JS = "https://checkout.primary.example/static/sp/cashier.js";
    private static final String PRELOAD = "preload.SPPreloadManager";

    private final Application app = RuntimeEnvironment.getApplication();

    /** These tests read the SDK's debug output, which a release build leaves out. */
    @Before
    public void debugOutput() {
        // Each test sets the level again, because configUrlManagerPicksUrlsByKeyTypeAndIndex
        // changes static logging state.
        Logger.setCurrentLevel(Log.DEBUG);
    }

    @Test
    public void startFetchesAndStoresConfigThenPreloadsCashierFiles() throws Exception {
        // The app's start has already logged /App/Start/0 once, and the config request happens
        // during the idle that follows.
        assertEquals(1, logs("Beyla", "/App/Start/0"));
        long asked = TestApp.requests(CONFIG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> logs(PRELOAD, "download successed") == 1);
        assertEquals(asked + 1, TestApp.requests(CONFIG));
        // a later process reads the stored config back
        set(SPConfigHelper.class, "instance", null);
        // Nulling the helper makes the next getInstance read the stored config back, giving
        // version "1".
        assertEquals("1", SPConfigHelper.getInstance().getConfigVersion());
        // the next fetch waits for the policy's interval
        fetch("doesn't need config");
        // A fetch within the interval logs "doesn't need config" and sends no request.
        assertEquals(asked + 1, TestApp.requests(CONFIG));
        // the cashier's WebView is served from the cache
        InputStream cached = PreloadManager.getInstance().interceptUrl(app, JS).getData();
        assertEquals("document.title = \"cashier\";\n", new String(cached.readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Trace: with no active network, the fetch sends nothing. A reply with bizCode 1001 is
     * requested once but stores no version. When every URL answers 500, the last two requests go
     * to the primary host and then the secondary host, and the index is back at 0 afterwards.
     */
    @Test
    public void configFetchErrorPaths() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        long asked = TestApp.requests(CONFIG);
        fetch("network is no available");
        assertEquals(asked, TestApp.requests(CONFIG));
        shadowOf(cm).setActiveNetworkInfo(network);

        stub("/__set?path=" + CONFIG, "{\"code\":0,\"bizCode\":1001}");
        fetch("getConfig finish");
        assertEquals(asked + 1, TestApp.requests(CONFIG));
        assertNull(SPConfigHelper.getInstance().getConfigVersion());

        // failing URLs are tried in turn, one round
        stub("/__set?path=" + CONFIG + "&status=500", "{}");
        fetch("getConfig finish");
        String[] lines = stub("/__requests", null).split("\n");
        assertTrue(lines[lines.length - 2].startsWith("POST gateway.primary.example" + CONFIG + " "));
        assertTrue(lines[lines.length - 1].startsWith("POST gateway.secondary.example" + CONFIG + " "));
        assertEquals(0, ConfigUrlManager.getInstance().getConfigUrlIndex());
        assertNull(SPConfigHelper.getInstance().getConfigVersion());
    }

    /**
     * A config file with version 9 is written to the shared external path named after the package.
     * Storage permission is granted and the helper is rebuilt, yet the version stays null.
     */
    @Test
    public void aConfigFileThatAnotherAppPutInSharedStorageIsNotTaken() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), ".SHAREitPay/.shareitpay_cfg_" + app.getPackageName().replace(".", "_"));
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "spCloudConfigProd={\"configVersion\":\"9\"}\n".getBytes(StandardCharsets.UTF_8));
        set(ConfigStore.class, "mFirstConfigPath", null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set(SPConfigHelper.class, "instance", null);
        assertNull(SPConfigHelper.getInstance().getConfigVersion());
    }

    /**
     * The served cashier.js no longer matches the MD5 from the config, so after download it is
     * logged as invalid and interceptUrl returns null for it.
     */
    @Test
    public void preloadDropsAFileWhoseMd5Differs() throws Exception {
        stub("/__set?path=/static/sp/cashier.js", "tampered");
        fetch("getConfig finish");
        await(() -> logs(PRELOAD, "invalid file and remove it from cache") == 1);
        assertNull(PreloadManager.getInstance().interceptUrl(app, JS));
    }

    /**
     * A successful order makes one trade request and one log line containing "beyla_id". When the
     * trade request fails with 500, the failure is reported to Beyla as /Cashier/CreateTrade/0.
     */
    @Test
    public void tradeOrderPostsTheOrderAndReportsAFailure() throws Exception {
        SPMerchantParam order = SPMerchantParam.createFromJsonString("{\"merchantId\":\"m-1\",\"orderId\":\"o-1\",\"totalAmount\":\"0.99\"}");
        long asked = TestApp.requests(TRADE);
        TradeOrderHelper.createTradeOrder(app, order);
        await(() -> logs("SPTradeHelper", "createTradeOrder success") == 1);
        assertEquals(asked + 1, TestApp.requests(TRADE));
        assertEquals(1, logs("SPTradeHelper", "\"beyla_id\""));

        stub("/__set?path=" + TRADE + "&status=500", "{}");
        TradeOrderHelper.createTradeOrder(app, order);
        await(() -> logs("Beyla", "/Cashier/CreateTrade/0") == 1);
    }

    /**
     * Session 7 is tied to the activity and saved when the UI is hidden. After its removal,
     * building the activity again from the same intent brings it back with order o-7. Restoring an
     * unknown key such as 99 leaves no session.
     */
    @Test
    public void sessionsAreSavedAndComeBackWithTheirActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PaySessionManager sessions = PaySessionManager.getInstance();
        sessions.putSession(7, session("o-7", null));
        PayResultDispatcher.attachManagerKey(activity, 7);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        sessions.removeSession(7);
        // the process ends; the activity is made again from its intent
        Robolectric.buildActivity(MainActivity.class, activity.getIntent()).create();
        assertEquals("o-7", sessions.getSession(7).getOrderId());
        sessions.restoreSession(99);
        assertNull(sessions.getSession(99));
    }

    /**
     * A session with no listener result is finished as 10009 with message "cancel" and the
     * merchant's extra, then removed and logged as game_paymentresult with code=10009.
     */
    @Test
    public void finishPaymentDeliversTheSessionResultOrCancel() throws Exception {
        List<String> heard = new ArrayList<>();
        SPPayCallback callback = (code, orderId, message, extra) -> heard.add(code + " " + orderId + " " + message + " " + extra);
        PaySessionManager.getInstance().putSession(3, session("o-3", callback));
        PayResultDispatcher.finishPayment(null, 3);
        assertEquals(Collections.singletonList("10009 o-3 cancel x-o-3"), heard);
        assertNull(PaySessionManager.getInstance().getSession(3));
        assertEquals(1, logs("Beyla", "game_paymentresult"));
        assertEquals(1, logs("Beyla", "code=10009"));

        // only a result set on the session (by the cashier; here by the test) is paid
        PaymentSession paid = session("o-4", callback);
        SPPayListenerResult result = new SPPayListenerResult();
        result.setStatus(SPPayListenerResult.ResultStatus.SUCCESS);
        paid.setListenerResult(result);
        PaySessionManager.getInstance().putSession(4, paid);
        PayResultDispatcher.finishPayment(null, 4);
        // A SUCCESS result gives 10000 with a null message.
        assertEquals("10000 o-4 null x-o-4", heard.get(1));
    }

    @Test
    public void databaseKeepsRecordsAndValuesAfterTheUpgradeFromVersion1() {
        app.deleteDatabase("SHAREitPay.db");
        // Builds the version-1 file by hand. Its exception table has only _id, time and message,
        // so opening it through DatabaseHelper must run the upgrade first.
        SQLiteDatabase v1 = app.openOrCreateDatabase("SHAREitPay.db", 0, null);
        v1.execSQL("CREATE TABLE exception (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, message TEXT)");
        v1.execSQL(DbSchema.CREATE_STATS_TABLE);
        v1.execSQL(DbSchema.CREATE_SETTINGS_TABLE);
        v1.setVersion(1);
        v1.close();

        DatabaseHelper db = DatabaseHelper.getInstance();
        assertTrue(db.addException(new ExceptionRecord(1, "first", "Prod")));
        assertTrue(db.addException(new ExceptionRecord(2, "second", "Test")));
        // Trace: two records added gives latest id "2"; removing "2" makes "1" the latest again.
        assertEquals("2", db.getLatestException().getId());
        assertTrue(db.removeException("2"));
        assertEquals("1", db.getLatestException().getId());

        for (String event : new String[]{"a", "b", "c"}) {
            db.addStat(new StatsRecord(1, event, "{}"));
        }
        List<StatsRecord> recent = db.getRecentStats(2);
        // getRecentStats returns the newest first, up to the limit: after a, b and c it gives ids
        // 3 then 2.
        assertEquals("3 2", recent.get(0).getId() + " " + recent.get(1).getId());
        assertTrue(db.removeStat("3"));
        assertEquals("2", db.getRecentStats(5).get(0).getId());

        db.put("k", 5);
        // Values are stored and read back as strings, so the int 5 reads back as "5".
        assertEquals("5", db.get("k"));
        assertTrue(db.remove("k"));
        assertFalse(db.contains("k"));
        db.put("j", "v");
        assertTrue(db.clear());
        assertNull(db.get("j"));
    }

    /**
     * Trace: known keys give the production URLs, and an unknown key gives "". An index of 1
     * selects the second gateway, and the later 5 leaves it there. Overrides set before
     * initDefaults survive it. A Test build type switches gateWay to the UAT host.
     */
    @Test
    public void configUrlManagerPicksUrlsByKeyTypeAndIndex() {
        ConfigUrlManager urls = new ConfigUrlManager();
        assertEquals("https://gateway.primary.example/aggregate-pay-gate/", urls.getUrl("gateWay"));
        assertEquals("https://checkout-uat.primary.example/index.html#/", urls.getUrl("cashierUrl", "Test"));
        assertEquals("", urls.getUrl("unknown"));
        assertEquals("https://report.primary.example/aggregate-pay-gate/", urls.getUrl("statUrl"));
        urls.setConfigUrlIndex(1);
        urls.setConfigUrlIndex(5);
        assertEquals("https://gateway.secondary.example/aggregate-pay-gate/", urls.getUrl("configUrl"));
        urls.setUrl("statUrl", "Prod", "https://stats.example/");
        urls.setUrls("configUrl", "Prod", Collections.singletonList("https://config.example/"));
        urls.initDefaults();
        assertEquals("https://stats.example/", urls.getUrl("statUrl"));
        assertEquals("https://config.example/", urls.getUrl("configUrl"));
        assertEquals(Collections.singletonList("https://config.example/"), urls.getDefaultConfigUrls());
        ConfigUrlManager.setBuildType("Test");
        try {
            assertFalse(ConfigUrlManager.isProd());
            assertEquals("https://gateway-uat.primary.example/aggregate-pay-gate/", urls.getUrl("gateWay"));
        } finally {
            ConfigUrlManager.setBuildType("Prod");
            Logger.setCurrentLevel(Log.DEBUG);
        }
    }

    /**
     * The dialog is shown on the game activity's support fragment manager. The looper idle commits
     * the fragment so that getDialog is set. A back key up calls onCancel and confirmDialog calls
     * onConfirm, in that order.
     */
    @Test
    public void dialogShowsOnTheGameActivityCancelsOnBackAndConfirms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        BaseDialogFragment fragment = new BaseDialogFragment();
        fragment.setCancelListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "pay");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.style.sp_common_dialog_animstyle, dialog.getWindow().getAttributes().windowAnimations);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        fragment.confirmDialog();
        assertEquals(Arrays.asList("cancel", "confirm"), heard);
    }

    /**
     * Builds a session whose merchant param carries the order id and an extra of "x-" plus the
     * order id; these values come back in the callback strings above. The callback may be null.
     */
    private static PaymentSession session(String orderId, SPPayCallback callback) throws Exception {
        PaymentSession session = new PaymentSession();
        session.setMerchantParam(SPMerchantParam.createFromJsonString("{\"orderId\":\"" + orderId + "\",\"extra\":\"x-" + orderId + "\"}"));
        session.setTradeNo("t-" + orderId);
        session.setCallback(callback);
        return session;
    }

    /** Runs the config fetch now and waits for its log line. */
    private static void fetch(String line) throws Exception {
        // Counting first means a line left by an earlier fetch cannot end the wait.
        int before = logs("SPConfigHelper", line);
        ConfigUrlManager.getInstance().init(0, 0);
        await(() -> logs("SPConfigHelper", line) > before);
    }

    private static int logs(String tag, String text) {
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static void await(BooleanSupplier condition) {
        TestApp.idleUntil(condition);
    }

    private static String stub(String path, String body) throws Exception {
        return TestApp.server(path, body);
    }

    /**
     * Sets a static field only, because the target passed is null; private fields are reached with
     * setAccessible.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The pay client's singletons live as long as the JVM: each test's start makes them afresh. */
    @BeforeClass
    public static void freshPayClient() throws Exception {
        stub("/__reset", null);
        set(Class.forName("com.talnero.paysdk.cache.PaySessionManager$SingletonHolder"), "instance", new PaySessionManager());
        // The other singletons keep their instance on the class itself, and a null there makes the
        // next getInstance build a new one.
        for (Class<?> type : new Class<?>[]{SPConfigHelper.class, PreloadManager.class, ConfigUrlManager.class, DatabaseHelper.class}) {
            set(type, "instance", null);
        }
    }

    @After
    public void tearDown() throws Exception {
        freshPayClient();
    }
}
