/*
 * Robolectric tests that drive the assistive-touch float ball from the game's start. Each test
 * builds MainActivity and waits on the paused main looper until the fetched items show
 * FloatBallPopup. It then taps, drags or clicks items and checks the started intents, dialogs,
 * toasts, settings keys and recorded events. The helpers share the Robolectric application:
 * handler registers activities so implicit intents resolve, stub sets a server answer, and waitFor
 * and idle advance the main looper while background fetches and downloads finish. Tests depend on
 * no order, because reset clears every static singleton afterwards.
 */
package sunit.at;

import static com.blast.stackycolors.TestApp.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blast.stackycolors.MainActivity;
import com.blast.stackycolors.TestApp;
import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import sunit.at.appinfo.AppInfo;
import sunit.at.appinfo.AssistiveItem;
import sunit.at.data.AssistiveItemManager;
import sunit.at.data.PopupManager;
import sunit.at.download.InnerDownloadUtil;
import sunit.at.floatball.FloatBallPopup;
import sunit.at.floatball.FloatPopupBase;
import sunit.at.floatball.PromoteFloatBallPopup;
import sunit.at.floatball.ShareDialog;
import sunit.update.UpdateTest;

/** The float ball from the SDK's start, against the stand-in server's sdkGameFuncBall answer. */
@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchTest {
    /**
     * Shared by every helper: package-manager shadows, started intents and broadcasts are all read
     * from this one application.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The test class's process keeps static state between its tests: each start finds it new. */
    @After
    public void reset() throws Exception {
        // Only the references are dropped, nothing is dismissed; the next getInstance or start
        // then builds fresh objects that load from settings and the server again.
        AssistiveItemManager.instance = null;
        PopupManager.instance = null;
        FloatBallPopup.instance = null;
        PromoteFloatBallPopup.instance = null;
        ShareDialog.dialog = null;
        // Cleared so the next test starts with no download marked in progress, whatever state the
        // last download left behind.
        InnerDownloadUtil.downloading.set(false);
        // every start runs the update check too: its state (and the file provider's folder) too
        new UpdateTest().resetStatics();
    }

    /**
     * TestApp.server's /__set path makes later requests to path answer with this status and body;
     * path and status go into the query unencoded.
     */
    static void stub(String path, int status, String body) throws Exception {
        TestApp.server("/__set?path=" + path + "&status=" + status, body);
    }

    /**
     * Checks done before each round, so an already-true condition returns at once. Otherwise each
     * round moves simulated time 50 ms and sleeps 20 ms of real time so background threads can
     * progress, failing with "timed out" after 20 s of wall time.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * Runs every main-looper task due within ms of simulated time, so delays such as adsorbDelay
     * pass without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An app of package pkg that takes the action on the scheme. */
    void handler(String pkg, String action, String scheme) throws Exception {
        // addActivityIfNotPresent lets a test call handler again for a package it already
        // registered; each call still adds another filter to that component.
        ComponentName cn = new ComponentName(pkg, pkg + ".Handler");
        IntentFilter filter = new IntentFilter(action);
        // DEFAULT is the category an implicit startActivity requires; BROWSABLE lets intents that
        // also carry that category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Apps that take the share, store, friend link, deep link and web intents of the answer. */
    void allHandlers() throws Exception {
        // One scheme per jump kind in the answer: the share action, store pages over https, and
        // the two deep-link schemes.
        handler("com.example.share", "android.intent.action.SEND", "stackyshare");
        handler("com.android.vending", Intent.ACTION_VIEW, "https");
        handler("com.example.friends", Intent.ACTION_VIEW, "shareits");
        handler("com.example.links", Intent.ACTION_VIEW, "libertys");
    }

    /** The game's activity, until the fetched items show the float ball on it. */
    ActivityController<MainActivity> start() throws Exception {
        // setup runs create, start and resume; the float ball only appears after the asynchronous
        // fetch, so the wait checks both that the instance exists and that it is showing.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> FloatBallPopup.instance != null && FloatBallPopup.instance.isShowing());
        return game;
    }

    /**
     * Keeps list order, so comparing against a literal list checks the sort order as well as the
     * members.
     */
    static List<String> ids(List<AssistiveItem> items) {
        List<String> ids = new ArrayList<>();
        for (AssistiveItem item : items) {
            ids.add(item.itemId);
        }
        return ids;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, so every event looks like a fresh gesture start;
        // the events are never recycled.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap whose finger jitters by 3 px, within the screen's touch slop. */
    static void tap(FloatPopupBase popup) {
        // Coordinates are relative to the popup's root view, where the ball sits at ballX and
        // ballY, so the +5 and +8 offsets land inside it while ballSize exceeds 8.
        View root = popup.getContentView().getRootView();
        touch(root, MotionEvent.ACTION_DOWN, popup.ballX + 5, popup.ballY + 5);
        touch(root, MotionEvent.ACTION_UP, popup.ballX + 8, popup.ballY + 8);
    }

    Intent nextStarted() {
        // Pops one intent per call and returns null when none is left, so each assertion consumes
        // the intent it checks.
        return shadowOf(app).getNextStartedActivity();
    }

    static String today() {
        // The trailing comma is part of the pattern: the 1_show_r value checked later is this
        // date, a comma, then S.
        return new SimpleDateFormat("yyyyMMdd,", Locale.getDefault()).format(new Date());
    }

    @Test
    public void itemsLoadFromCacheThenServerSortedAndRefreshAfterIntervals() throws Exception {
        allHandlers();
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // A cache of one item with uid c4; requestData reads it before the network answer arrives,
        // which is why one item is seen right after the call.
        AssistantTouch.getSettings().set("at_items", "[{\"ballType\":\"4\",\"uid\":\"c4\",\"params\":{\"jumpUrl\":\"shareits://cached\"}}]");
        manager.requestData();
        assertEquals("c4", manager.items.get(0).uid);
        assertEquals(1, manager.items.size());

        start();
        // After start the server answer replaces the cached item, and its five items come back
        // ordered by itemId.
        assertEquals(List.of("1", "2", "3", "4", "5"), ids(manager.items));
        assertEquals(1500, FloatBallPopup.instance.transparentDelay);
        assertEquals(200, FloatBallPopup.instance.adsorbDelay);
        assertEquals(2500, FloatBallPopup.instance.idleDelay);
        assertEquals(600, manager.entranceItem.dataRefreshInterval);
        assertEquals(5, manager.getSpecialItem().promoteApps.size());
        assertTrue(events("AT_CFG_PullResult").get(0).contains("result=200"));
        // The answer is written back under at_items, so it now holds the server's uid u5.
        assertTrue(AssistantTouch.getSettings().get("at_items").contains("\"u5\""));

        Settings settings = AssistantTouch.getSettings();
        // The load time was just set, so no request starts.
        manager.refreshIfNeeded(app);
        assertFalse("loaded just now", manager.requesting.get());
        // Setting the load time 121 s back makes refreshIfNeeded start a request.
        settings.setLong("at_load_data_time", System.currentTimeMillis() - 121_000);
        manager.refreshIfNeeded(app);
        assertTrue(manager.requesting.get());
        waitFor(() -> !manager.requesting.get());
        // After that refresh, an old load time alone no longer triggers one, because
        // at_refresh_data_time is recent.
        settings.setLong("at_load_data_time", System.currentTimeMillis() - 121_000);
        manager.refreshIfNeeded(app);
        assertFalse("refreshed just now", manager.requesting.get());
        // 601 000 ms exceeds the 600 s dataRefreshInterval, so the refresh time alone triggers a
        // new request.
        settings.setLong("at_refresh_data_time", System.currentTimeMillis() - 601_000);
        manager.refreshIfNeeded(app);
        assertTrue(manager.requesting.get());
    }

    @Test
    public void failedEmptyOrBadAnswersKeepTheCacheAndBadParamsDropTheirItem() throws Exception {
        // The type-3 item has params that are not JSON and is dropped, so only the type-5 item
        // survives and ids reads ["5"].
        String cached = "[{\"ballType\":\"3\",\"uid\":\"c3\",\"params\":\"not json\"},{\"ballType\":\"5\",\"uid\":\"c5\"}]";
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // Each row holds the HTTP status, the body and the result code expected in
        // AT_CFG_PullResult: 500 gives 1002_500, an empty body 1003 and truncated JSON 1004.
        String[][] answers = {{"500", "oops", "1002_500"}, {"200", "", "1003"}, {"200", "{\"code\":200,", "1004"}};
        for (int i = 0; i < answers.length; i++) {
            stub("/game/sdkGameFuncBall", Integer.parseInt(answers[i][0]), answers[i][1]);
            AssistantTouch.getSettings().set("at_items", cached);
            manager.requestData();
            assertEquals(List.of("5"), ids(manager.items));
            // A copy of i + 1 that the lambda can capture; it waits until this round's event is
            // recorded and the request has ended.
            int n = i + 1;
            waitFor(() -> events("AT_CFG_PullResult").size() == n && !manager.requesting.get());
            assertTrue(events("AT_CFG_PullResult").get(i).contains("result=" + answers[i][2]));
            // Every failure leaves both the in-memory items and the stored cache string unchanged.
            assertEquals(List.of("5"), ids(manager.items));
            assertEquals(cached, AssistantTouch.getSettings().get("at_items"));
        }
        handler("com.android.vending", Intent.ACTION_VIEW, "market");
        handler("com.example.friends", Intent.ACTION_VIEW, "shareits");
        // With an empty cache and these two handlers registered, requestData falls back to the
        // local items, and calling it twice must not add them twice.
        AssistantTouch.getSettings().set("at_items", "");
        manager.requestData();
        manager.requestData();
        assertEquals("the local items, once", List.of("1", "2"), ids(manager.items));
    }

    @Test
    public void floatBallSnapsToAnEdgeFadesTucksAndKeepsItsPlace() throws Exception {
        start();
        FloatBallPopup popup = FloatBallPopup.instance;
        View root = popup.getContentView().getRootView();
        // Dragging from x 10 to 10 px short of the right edge and releasing there should snap the
        // ball to the right edge after adsorbDelay.
        int right = popup.screenWidth - 10;
        touch(root, MotionEvent.ACTION_DOWN, 10, 300);
        touch(root, MotionEvent.ACTION_MOVE, right, 400);
        touch(root, MotionEvent.ACTION_UP, right, 400);
        idle(popup.adsorbDelay);
        assertEquals(popup.screenWidth - popup.ballSize, popup.ballX);
        // The snapped position is saved as "x,y" under FloatBall.
        assertEquals(popup.ballX + "," + popup.ballY, AssistantTouch.getSettings().get("FloatBall"));
        idle(popup.idleDelay);
        // After idleDelay without touches the container fades to half alpha; after
        // transparentDelay the ball shifts right by half its size, tucking past the edge.
        assertEquals(0.5f, popup.container.getAlpha(), 0.01);
        idle(popup.transparentDelay);
        assertEquals(popup.ballSize / 2f, popup.ball.getTranslationX(), 0.01);
        // Dragging the tucked ball back to x 10 must restart the fade timer, so the ball is at
        // half alpha again after idleDelay.
        touch(root, MotionEvent.ACTION_DOWN, right, 400);
        touch(root, MotionEvent.ACTION_MOVE, 10, 400);
        touch(root, MotionEvent.ACTION_UP, 10, 400);
        idle(popup.idleDelay);
        assertEquals("a dragged hidden ball fades again", 0.5f, popup.container.getAlpha(), 0.01);

        // A new popup reads the saved position, so it starts where the old one stopped.
        FloatBallPopup again = new FloatBallPopup();
        assertEquals(popup.ballX, again.ballX);
        assertEquals(popup.ballY, again.ballY);
        // In landscape the screen is shorter, so the saved y is pulled up to fit, x stays at the
        // right edge, and the adjusted position is saved again.
        RuntimeEnvironment.setQualifiers("+land");
        FloatBallPopup turned = new FloatBallPopup();
        assertEquals("still at the right edge", turned.screenWidth - turned.ballSize, turned.ballX);
        assertTrue(turned.ballY < popup.ballY);
        assertEquals(turned.ballX + "," + turned.ballY, AssistantTouch.getSettings().get("FloatBall"));
    }

    @Test
    public void tapOpensTheMenuOfItemsAndAnItemTapRunsItsClick() throws Exception {
        allHandlers();
        start();
        FloatBallPopup popup = FloatBallPopup.instance;
        tap(popup);
        assertTrue(popup.menu.isShowing());
        // One tap expands the menu once, records AT_BALLS_EXPAND and stores 0_clicked for the
        // entrance item.
        assertEquals(1, events("AT_BALLS_EXPAND").size());
        assertTrue("the entrance click is recorded", AssistantTouch.getSettings().getBoolean("0_clicked", false));
        // Gives the menu list time to lay out its rows before child 1 is read.
        idle(100);
        View share = popup.menu.list.getChildAt(1);
        ImageView icon = share.findViewById(R.id.at_item_icon);
        assertEquals("Share", ((TextView) share.findViewById(R.id.at_item_title)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.at_item_badge).getVisibility());
        // The icon loads off the main thread; hasAlpha on the loaded bitmap shows that the corners
        // were cut away by the circle crop.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertTrue("circle-cropped: transparent corners", ((BitmapDrawable) icon.getDrawable()).getBitmap().hasAlpha());

        share.performClick();
        Intent sent = nextStarted();
        assertEquals("android.intent.action.SEND", sent.getAction());
        assertEquals("stackyshare://share", sent.getDataString());
        // The click stores today's date followed by S under 1_show_r, and after the list rebinds
        // the badge on that row is hidden.
        assertEquals(today() + "S", AssistantTouch.getSettings().get("1_show_r"));
        idle(100);
        assertEquals(View.GONE, popup.menu.list.getChildAt(1).findViewById(R.id.at_item_badge).getVisibility());
        assertEquals(1, events("AT_BALL_CLICK").stream().filter(e -> e.contains("funcType=1")).count());

        // A touch outside the menu window dismisses it, and the collapse event carries
        // reason=normal.
        touch(popup.menu.getContentView().getRootView(), MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(popup.menu.isShowing());
        assertTrue(events("AT_BALLS_COLLAPSE").get(0).contains("reason=normal"));
    }

    /**
     * Linear search over the manager's current items; an absent id fails the test with
     * AssertionError rather than returning null.
     */
    AssistiveItem item(String id) {
        for (AssistiveItem item : AssistiveItemManager.getInstance().items) {
            if (item.itemId.equals(id)) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    @Test
    public void itemClicksShareOfferJumpMorePromoteAndUpdate() throws Exception {
        handler("com.android.vending", Intent.ACTION_VIEW, "market");
        handler("com.example.web", Intent.ACTION_VIEW, "https");
        handler("com.example.friends", Intent.ACTION_VIEW, "shareits");
        start();

        // Item 1 opens a dialog, and its install button sends a market details intent.
        item("1").onClick(app);
        assertEquals("Share with friends", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.at_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.at_dialog_install).performClick();
        assertEquals("market://details?id=com.lenovo.anyshare.gps", nextStarted().getDataString());

        // Item 2 opens its friends deep link; item 4 opens its https page.
        item("2").onClick(app);
        assertEquals("shareits://gameshare/8?portal=atsdk_stacky", nextStarted().getDataString());
        item("4").onClick(app);
        assertEquals("https://events.funcball.example/stacky", nextStarted().getDataString());

        // Item 3 downloads an APK whose text starts with its package name and then logs
        // result=success.
        item("3").onClick(app);
        assertTrue(awaitInstall().startsWith("Stand-in APK of com.example.blocktower"));
        waitFor(() -> !events("AT_DOWNLOAD_RESULT").isEmpty());
        assertTrue(events("AT_DOWNLOAD_RESULT").get(0).contains("result=success"));
        // With the package installed at versionCode 7, a second tap shows the not-needed toast and
        // starts nothing.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.blocktower";
        installed.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Thread.sleep(250); // past the item's tap debounce, in wall time
        item("3").onClick(app);
        idle(10);
        assertEquals(app.getString(R.string.at_app_need_not_update), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // needShowBadgeView turns true only after the update check answers, so the test waits for
        // it; the click sends another sdkGameUpdate request and the badge stays on.
        AssistiveItem update = item("5");
        waitFor(() -> update.needShowBadgeView(app));
        long asked = TestApp.requests("/game/sdkGameUpdate");
        update.onClick(app);
        waitFor(() -> TestApp.requests("/game/sdkGameUpdate") > asked);
        assertTrue("the badge follows needUpdate, not the click", update.needShowBadgeView(app));
    }

    /** The install intent of the in-app download; returns the downloaded file's text. */
    String awaitInstall() throws Exception {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextStarted()) != null);
        // The install intent carries the APK mime type and the file-provider authority, and by the
        // time it is sent the downloading flag is cleared.
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        assertEquals("com.blast.stackycolors.fileprovider", found[0].getData().getAuthority());
        assertFalse(InnerDownloadUtil.downloading.get());
        // The file is found under filesDir/download by the URI's last path segment and read as
        // UTF-8.
        File apk = new File(app.getFilesDir(), "download/" + found[0].getData().getLastPathSegment());
        return new String(Files.readAllBytes(apk.toPath()), "UTF-8");
    }

    @Test
    public void jumpTypesOpenStoreLinksOrBrowser() throws Exception {
        allHandlers();
        start();
        List<AppInfo> apps = AssistiveItemManager.getInstance().getSpecialItem().promoteApps;
        // Store jumps go to the store package with an https details URL and register
        // AppInfo.receiver; a PACKAGE_ADDED broadcast for that package then logs
        // AT_INSTALL_FINISH.
        apps.get(0).jump(app, "t", "d", "100");
        Intent store = nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.colorrun", store.getDataString());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver == AppInfo.receiver));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.colorrun")));
        idle(10);
        assertTrue(events("AT_INSTALL_FINISH").get(0).contains("gamePackage=com.example.colorrun"));

        apps.get(1).jump(app, "t", "d", "100");
        // Deep links add portal=atsdk_ plus the host package and the app's game_id to the scheme's
        // gamedetail path.
        assertEquals("shareits://gamedetail/40?portal=atsdk_com.blast.stackycolors&game_id=g2", nextStarted().getDataString());
        apps.get(3).jump(app, "t", "d", "100");
        assertEquals("libertys://gamedetail/40?portal=atsdk_com.blast.stackycolors&game_id=g5", nextStarted().getDataString());
        apps.get(4).jump(app, "t", "d", "100");
        // A plain web URL opens in a browser and logs AT_OPEN_BROWSER exactly once.
        assertEquals("https://games.funcball.example/tilematch", nextStarted().getDataString());
        assertEquals(1, events("AT_OPEN_BROWSER").size());
    }

    @Test
    public void aJumpNothingTakesAndAFailedDownloadStartNothing() throws Exception {
        start();
        List<AppInfo> apps = AssistiveItemManager.getInstance().getSpecialItem().promoteApps;
        // No handlers are registered in this test, so the deep link resolves to nothing and no
        // activity starts.
        apps.get(3).jump(app, "t", "d", "100");
        assertNull(nextStarted());

        AppInfo download = apps.get(2);
        // A download URL the server fails must log result=failed, clear the downloading flag and
        // send no install intent.
        download.downloadUrl = "https://api.funcball.example/apk/gone.apk";
        download.jump(app, "t", "d", "100");
        waitFor(() -> !events("AT_DOWNLOAD_RESULT").isEmpty());
        assertTrue(events("AT_DOWNLOAD_RESULT").get(0).contains("result=failed"));
        assertFalse(InnerDownloadUtil.downloading.get());
        idle(100);
        assertNull(nextStarted());
    }

    @Test
    public void promoteBallShowsTheCurrentAppOpensItAndRotates() throws Exception {
        allHandlers();
        start();
        PromoteFloatBallPopup ball = PromoteFloatBallPopup.instance;
        assertTrue(ball.isShowing());
        assertEquals("https://api.funcball.example/icons/colorrun.png", ball.promote.iconUrl);
        // Apps at index 3 and 4 are installed at Integer.MAX_VALUE, so no newer version exists and
        // the next rotation drops them.
        for (int i = 3; i < 5; i++) { // two later apps are installed in their newest version
            PackageInfo installed = new PackageInfo();
            installed.packageName = ball.promote.promoteApps.get(i).packageName;
            installed.versionCode = Integer.MAX_VALUE;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        // Tapping opens the current app's store page; after idleDelay and transparentDelay the
        // ball moves to index 1, saves it under the "100" key, drops the two installed apps
        // leaving 3, and shows the next app's icon.
        tap(ball);
        assertEquals("com.android.vending", nextStarted().getPackage());
        idle(ball.idleDelay);
        idle(ball.transparentDelay);
        assertEquals(1, ball.promote.currentIndex);
        assertEquals(1, AssistantTouch.getSettings().getInt("100"));
        assertEquals(3, ball.promote.promoteApps.size());
        assertEquals("https://api.funcball.example/icons/ballsort.png", ball.promote.iconUrl);
        assertTrue(events("AT_PROMOTE_SWITCH").get(0).contains("gamePackage=com.example.ballsort"));
    }

    @Test
    public void promoteBallClosesWhenItsLastAppGoes() throws Exception {
        start();
        PromoteFloatBallPopup ball = PromoteFloatBallPopup.instance;
        // With every promoted app installed at its newest version, the rotation leaves no app, so
        // the ball reports empty and dismisses itself.
        for (AppInfo promoted : ball.promote.promoteApps) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = promoted.packageName;
            installed.versionCode = Integer.MAX_VALUE;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        tap(ball);
        idle(ball.idleDelay);
        idle(ball.transparentDelay);
        assertTrue(ball.isEmpty());
        assertFalse(ball.isShowing());
    }

    @Test
    public void updateItemSaysWhenTheGameIsTheNewest() throws Exception {
        // Upgrade info naming this game's own package at versionCode 0 is not newer than the
        // installed game, so the update item shows the no-update toast.
        stub("/game/sdkGameUpdate", 200, "{\"code\":200,\"data\":{\"isUpgrade\":1,\"upgradeInfo\":{\"packageName\":\"com.blast.stackycolors\",\"versionCode\":0}}}");
        start();
        item("5").onClick(app);
        waitFor(() -> "No need to update!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ballGoesWithTheGamesActivityAndShowsOnTheNext() throws Exception {
        ActivityController<MainActivity> first = start();
        FloatBallPopup ball = FloatBallPopup.instance;
        // Destroying the game's activity dismisses its ball and clears the static instance.
        first.pause().stop().destroy();
        assertFalse(ball.isShowing());
        assertNull(FloatBallPopup.instance);

        // The next activity's setup shows both balls again without waiting for a fetch, attached
        // to the new activity's window token.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(FloatBallPopup.instance.isShowing());
        assertTrue(PromoteFloatBallPopup.instance.isShowing());
        assertSame(next.getWindow().getDecorView().getWindowToken(), FloatBallPopup.instance.getContentView().getApplicationWindowToken());
    }
}
