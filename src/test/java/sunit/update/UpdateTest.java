/*
 * Tests the SDK's in-app update flow and its silent promotion under Robolectric, from the SDK's
 * start in the test application on. Update checks fill static state in UpdateUtils, show an
 * UpdateDialog on the game's activity, and download, install or open a store page by the answer's
 * jump type. Promotion fetches a list over wifi, caches the promoted APK and its thumbnail, then
 * offers an install dialog. Many helpers wait for worker threads and then idle the main looper. An
 * @After method clears the statics and the server answers so each test starts as a fresh process.
 * Results come from the listener's codes, the dialog's views, started intents and events logged
 * under the event tag.
 */
package sunit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.blast.stackycolors.MainActivity;
import com.blast.stackycolors.TestApp;
import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.ads.download.SourceManager;
import com.talnero.aggregationsdk.SHAREitAggregation;
import com.talnero.promotion.core.openapi.PromotionApp;
import com.talnero.promotion.core.utils.PromotionSettingUtils;
import com.talnero.update.openapi.InnerDownloadInterface;
import com.talnero.update.openapi.SUnitUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sunit.promotioncore.manager.PromotionManager;
import sunit.update.flow.DownloadUtils;
import sunit.update.flow.UpdateDialog;
import sunit.update.flow.UpdateUtils;
import sunit.update.settings.SdkSettings;

/** The in-app update and the silent promotion, from the SDK's start on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The update APK's URL; InnerDownloadManager maps it to the local file path that the install
     * URI and the stored download_path refer to.
     */
    static final String APK = "http://files.stub.example/apk/stackycolors_v2.apk";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener may be called from worker threads while the test reads it, hence a
     * copy-on-write list.
     */
    final List<Integer> codes = new CopyOnWriteArrayList<>();
    final SUnitUpdate.UpdateResultListener listener = (code, msg) -> codes.add(code);

    /** Waits for worker threads alone, leaving what they post on the main looper. */
    static void awaitWorkers(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 30 s of real time without idling the main looper, so
        // anything workers post to it stays queued.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void await(BooleanSupplier condition) {
        TestApp.idleUntil(condition);
    }

    /** Sets the stand-in server's answer of a path (status 200 unless given), or drops all with null. */
    static void answer(String path, int status, String body) throws Exception {
        // A null path maps to /__reset, which drops every set answer; otherwise path and status go
        // to /__set, so /game/sdkGameUpdate with 200 becomes
        // __set?path=/game/sdkGameUpdate&status=200.
        String query = path == null ? "__reset" : "__set?path=" + path + "&status=" + status;
        TestApp.server("/" + query, body);
    }

    static String events(String prefix) {
        // Joins every matching message under the event tag with newlines, giving an empty string
        // when none match; tests compare against "" for absence and count with split("\n").
        return ShadowLog.getLogsForTag("Beyla").stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.joining("\n"));
    }

    /** The launch check's answer in (its dialog task waits on the main looper), then the game's activity up. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        // The launch request runs on a worker, so the wait uses awaitWorkers; idling the looper
        // here would run the dialog task before any activity exists to show it.
        awaitWorkers(() -> UpdateUtils.updateJson != null && !UpdateUtils.requesting);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static UpdateDialog shownDialog() throws InterruptedException {
        // A dialog counts as shown only once it is showing and has its view, since the tests then
        // read its child views.
        await(() -> UpdateDialog.instance != null && UpdateDialog.instance.isShowing() && UpdateDialog.instance.getView() != null);
        return UpdateDialog.instance;
    }

    Intent startedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // first non-null result for the caller.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The sandbox keeps static state between tests: the next start must find it as a new process does. */
    @After
    public void resetStatics() throws Exception {
        // In-flight requests are waited out first, so none writes into the statics after they are
        // cleared.
        await(() -> !UpdateUtils.requesting && !PromotionManager.getInstance().requesting);
        answer(null, 0, "");
        // Both flags are atomics the start sets; clearing them lets the next test's start run its
        // launch check again.
        UpdateUtils.initialized.set(false);
        UpdateUtils.updateStarted.set(false);
        UpdateUtils.firstCheck = true;
        UpdateUtils.updateJson = null;
        UpdateUtils.resultListener = null;
        UpdateUtils.appContext = null;
        UpdateDialog.instance = null;
        DownloadUtils.progressDialog = null;
        SdkSettings.instance = null;
        PromotionManager.instance = null;
        // the file provider keeps the first test's files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void launchCheckShowsTheUpdateDialogWhichOutlastsATurnOfTheDevice() throws Exception {
        ActivityController<MainActivity> game = launch();
        UpdateDialog dialog = shownDialog();
        assertEquals("Stacky Colors 2.0: new levels and colours.", dialog.contentText.getText().toString());
        assertEquals(View.VISIBLE, dialog.buttonLayout.getVisibility());
        assertTrue(dialog.confirmButton.isShown() && dialog.cancelButton.isEnabled());
        assertEquals(View.GONE, dialog.progressLayout.getVisibility());
        assertTrue(SUnitUpdate.needUpdate(app));
        // The pull event must have m=update first, then result=200 and a word for the network,
        // then any duration, closed by a brace.
        assertTrue(events("CFG_PullResult {m=update"), events("CFG_PullResult {m=update").matches("CFG_PullResult \\{m=update, result=200, network=\\w+, duration=[^,}]+}"));
        assertEquals("SDK_UpdateDialogShow {versionName=1.0, versionCode=1, pkgName=com.blast.stackycolors}", events("SDK_UpdateDialogShow"));

        // the game's activity handles the turn itself: the same dialog stays, with its callback
        Configuration turned = new Configuration(game.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(turned);
        // The same dialog instance must still be shown after the turn, and its cancel button still
        // reports click=0.
        assertSame(dialog, shownDialog());
        dialog.cancelButton.performClick();
        assertTrue(events("SDK_UpdateDialogClick").endsWith("click=0}"));
    }

    @Test
    public void manualCheckNeedsTheGamesActivityAndCancelEndsIt() throws Exception {
        // The start's own automatic check must be done, or its result could mix with the manual
        // check's.
        await(() -> UpdateUtils.updateStarted.get() && !UpdateUtils.requesting);
        SUnitUpdate.manualUpdate(app, listener);
        // Without the game's activity the manual check ends with code 1005.
        await(() -> codes.contains(1005));
        Robolectric.buildActivity(MainActivity.class).setup();
        SUnitUpdate.manualUpdate(app, listener);
        shownDialog().cancelButton.performClick();
        // Cancel ends the manual check with code 1002 and closes the dialog.
        await(() -> codes.contains(1002));
        assertFalse(UpdateDialog.instance != null && UpdateDialog.instance.isShowing());
        assertTrue(events("SDK_UpdateDialogClick").endsWith("click=0}"));
    }

    @Test
    public void noNewerVersionOrNoAnswerEndsTheCheck() throws Exception {
        launch();
        // A versionCode of 0 is not newer than the installed version, so the check ends with 1001
        // and needUpdate turns false.
        answer("/game/sdkGameUpdate", 200, "{\"code\":200,\"data\":{\"isUpgrade\":1,\"upgradeInfo\":{\"packageName\":\"com.blast.stackycolors\",\"versionCode\":0}}}");
        SUnitUpdate.manualUpdate(app, listener);
        await(() -> codes.size() == 1);
        assertFalse(SUnitUpdate.needUpdate(app));
        // An answer that is not JSON ends with code 1004.
        answer("/game/sdkGameUpdate", 200, "not json");
        SUnitUpdate.manualUpdate(app, listener);
        await(() -> codes.size() == 2);
        // An empty body also gives the listener 1004.
        answer("/game/sdkGameUpdate", 200, "");
        SUnitUpdate.manualUpdate(app, listener);
        await(() -> codes.size() == 3);
        assertEquals(List.of(1001, 1004, 1004), codes);
        // The pull events read 200 at launch, 200 for the versionCode 0 answer, 1004 for the
        // non-JSON answer and 1003 for the empty body, in that order.
        assertTrue(events("CFG_PullResult {m=update"), events("CFG_PullResult {m=update").matches("(?s).*result=200.*result=200.*result=1004.*result=1003.*"));
    }

    @Test
    public void automaticCheckWaitsWhileALevelIsPlayed() throws Exception {
        launch();
        shownDialog().dismiss();
        // A level is now in play, so the automatic check below reports 1001 and shows no dialog.
        SHAREitAggregation.gameLevelStart("3");
        // Clearing updateStarted and setting resultListener by hand lets checkForUpdate run again
        // as if at start, reporting to this test's listener.
        UpdateUtils.updateStarted.set(false);
        UpdateUtils.resultListener = listener;
        UpdateUtils.checkForUpdate(app);
        await(() -> codes.contains(1001));
        assertNull(UpdateDialog.instance);
    }

    @Test
    public void confirmDownloadsWithProgressAndInstalls() throws Exception {
        // The download's end waits until the test has seen the progress: the paused main looper
        // would otherwise show it only after the worker thread dismissed the dialog.
        InnerDownloadInterface.InnerDownloadCallback program = DownloadUtils.downloadCallback;
        // The latch holds onComplete on the download's worker until the test has read the 100%
        // progress text.
        CountDownLatch progressSeen = new CountDownLatch(1);
        DownloadUtils.downloadCallback = new InnerDownloadInterface.InnerDownloadCallback() {
            public void onStart(String url, String id) { program.onStart(url, id); }
            public void onProgress(String url, String id, long total, long written) { program.onProgress(url, id, total, written); }
            public void onFailed(String url, String id) { program.onFailed(url, id); }
            public void onComplete(String url, String id, String path) {
                try {
                    // Blocks the download worker, not the main looper, so the progress can still
                    // be shown while the completion waits.
                    progressSeen.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                program.onComplete(url, id, path);
            }
        };
        launch();
        UpdateDialog dialog = shownDialog();
        try {
            dialog.confirmButton.performClick();
            // The served APK is 34 bytes, the body the last assertion reads, so full progress
            // reads 34.00B of 34.00B.
            await(() -> dialog.downloadText.getText().toString().equals("100% loading...34.00B/34.00B"));
            assertEquals(View.GONE, dialog.buttonLayout.getVisibility());
            assertEquals(View.VISIBLE, dialog.progressLayout.getVisibility());
        } finally {
            // Counting down in finally releases the worker even when an assertion fails, and the
            // original callback is put back for later downloads.
            progressSeen.countDown();
            DownloadUtils.downloadCallback = program;
        }
        Intent install = startedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The install URI is the app's fileprovider authority, the download root and the APK
        // file's last path segment.
        assertEquals("content://com.blast.stackycolors.fileprovider/download/" + Uri.parse(InnerDownloadManager.getFilePath(APK)).getLastPathSegment(), uri.toString());
        assertFalse(dialog.isShowing());
        // After the install the stored settings record version 2 and the APK's path, which the
        // next confirm checks before downloading again.
        await(() -> SdkSettings.getInstance().getInt("download_version", 0) == 2);
        assertEquals(InnerDownloadManager.getFilePath(APK), SdkSettings.getInstance().getString("download_path", ""));
        assertTrue(events("SDK_UpdateDialogClick").endsWith("click=1}"));
        assertTrue(events("SDK_UpdateDownloadStart").endsWith("jumpType=5}"));
        assertTrue(events("SDK_UpdateDownloadFinish").contains("jumpType=3"));
        assertEquals("SDK_UpdateInstallStart {versionName=1.0, versionCode=1, pkgName=com.blast.stackycolors, jumpType=1}", events("SDK_UpdateInstallStart"));

        // The APK is there at that version with the right md5: the next confirm installs it at once.
        SUnitUpdate.manualUpdate(app, listener);
        // The APK on disk matches that version and md5, so confirm installs it at once and no
        // second download start is logged.
        shownDialog().confirmButton.performClick();
        assertEquals(uri, startedActivity().getData());
        assertEquals(1, events("SDK_UpdateDownloadStart").split("\n").length);

        // Its md5 no longer matches: the confirm downloads it again, in the dialog it shows now.
        Files.write(Paths.get(InnerDownloadManager.getFilePath(APK)), "broken".getBytes());
        SUnitUpdate.manualUpdate(app, listener);
        UpdateDialog again = shownDialog();
        again.confirmButton.performClick();
        assertEquals(uri, startedActivity().getData());
        assertFalse(again.isShowing());
        assertEquals(2, events("SDK_UpdateDownloadStart").split("\n").length);
        // The new download restores the served content, and the download start event has now been
        // logged twice.
        assertEquals("stand-in APK of stacky colors 2.0\n", new String(Files.readAllBytes(Paths.get(InnerDownloadManager.getFilePath(APK)))));
    }

    @Test
    public void failedDownloadReportsAndInstallsNothing() throws Exception {
        // The APK path answers 500, so the download that confirm starts fails.
        answer("/apk/stackycolors_v2.apk", 500, "");
        launch();
        UpdateDialog dialog = shownDialog();
        dialog.confirmButton.performClick();
        await(() -> !events("SDK_UpdateDownloadError").isEmpty());
        // The error event carries the jump type, an empty exception field and the OS version.
        assertTrue(events("SDK_UpdateDownloadError").contains("jumpType=5, exception=, os_ver=35"));
        await(() -> !dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(InnerDownloadManager.STATUS_FAILED, InnerDownloadManager.getDownloadStatus(APK));
    }

    @Test
    public void anUpdateOfAnUnknownJumpTypeDoesNothingOnConfirm() throws Exception {
        launch();
        shownDialog().dismiss();
        // The served update answer is reused with jumpType 1 changed to 0, a type the confirm does
        // not act on.
        answer("/game/sdkGameUpdate", 200, new String(Files.readAllBytes(Paths.get("stubs/server/files/game/sdkGameUpdate"))).replace("\"jumpType\":1", "\"jumpType\":0"));
        SUnitUpdate.manualUpdate(app, listener);
        shownDialog().confirmButton.performClick();
        // Idling the looper runs anything the click posted, so a started activity would show up
        // before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", events("SDK_UpdateDownloadStart"));
    }

    @Test
    public void playStoreUpdateOpensTheStorePage() throws Exception {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // The store intent names its package, and only with this resolve entry does it resolve, so
        // confirm opens the store page instead of downloading.
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.blast.stackycolors")).setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(storePage, store);
        launch();
        shownDialog().confirmButton.performClick();
        assertTrue(startedActivity().filterEquals(storePage));
        assertEquals("", events("SDK_UpdateDownloadStart"));
    }

    static final String PROMOTED_APK = "http://files.stub.example/apk/puzzlecubes.apk";

    int promotionPulls() {
        // Counts the promotion's pull events; with none, splitting the empty string still gives 1,
        // so callers compare counts before and after a pull.
        return events("CFG_PullResult {app_id").split("\n").length;
    }

    /** The launch fetch done off wifi, the game's activity up, then wifi on and the fetch again. */
    void promotionOnWifi(Runnable beforeFetch) throws Exception {
        launch();
        await(() -> !PromotionManager.getInstance().requesting);
        // The launch fetch ran off wifi; the shadowed network now reports a connected wifi link
        // for the next fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // beforeFetch runs after wifi is on but before the second fetch, so its checks still see
        // the state the launch fetch left.
        beforeFetch.run();
        int pulls = promotionPulls();
        // init starts the fetch again; the wait needs a new pull event and no request still
        // running.
        PromotionApp.init(app);
        await(() -> promotionPulls() > pulls && !PromotionManager.getInstance().requesting);
    }

    @Test
    public void promotionDownloadsOnWifiAndOffersTheInstall() throws Exception {
        promotionOnWifi(() -> {
            assertEquals("", events("SDK_SI_DOWNLOAD_START"));
            // The launch fetch already stored the promoted app's info while off wifi, but it
            // started no download.
            assertTrue(PromotionSettingUtils.getAppInfo(app).contains("\"packageName\":\"com.blast.puzzlecubes\""));
        });
        // On wifi both the promoted APK and its thumbnail get cached.
        await(() -> SourceManager.hasCache(PROMOTED_APK) && SourceManager.hasCache("http://files.stub.example/img/puzzlecubes_thumb.png"));
        await(() -> events("SDK_SI_DOWNLOAD_FINISH").contains("game_package=com.blast.puzzlecubes, pve_id="));
        assertTrue(events("SDK_SI_DOWNLOAD_FINISH").endsWith("result=success}"));
        // the download's end sets the dialog's expiry after queueing the dialog a second later
        awaitWorkers(() -> PromotionSettingUtils.getPromotionDialogExpireTime(app, "com.blast.puzzlecubes") > System.currentTimeMillis());
        // The dialog was queued a second out; idling one second of looper time shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(events("SDK_SI_INSTALLATION_SHOW").endsWith("game_package=com.blast.puzzlecubes}"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = startedActivity();
        // The install URI's last segment is dl_ followed by the APK URL's hashCode in hex, the
        // cached file's name.
        assertEquals("dl_" + Integer.toHexString(PROMOTED_APK.hashCode()), install.getData().getLastPathSegment());
        assertTrue(events("SDK_SI_INSTALLATION_CLICK").endsWith("game_package=com.blast.puzzlecubes, result=install}"));
        // The package-added broadcast for the promoted package makes the SDK log its install
        // success.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.blast.puzzlecubes")));
        await(() -> !events("SDK_SI_INSTALLATION_SUCCESS").isEmpty());
    }

    @Test
    public void promotionStopsOnABadAnswerAFailedDownloadOrAnInstalledApp() throws Exception {
        promotionOnWifi(() -> answerUnchecked("/game/sdkGameSilentDownload", "not json"));
        // A non-JSON answer on wifi is reported as result 1004 in the pull event.
        assertTrue(events("CFG_PullResult {app_id").endsWith("result=1004, m=silent_download, network=WIFI, duration=<1}"));
        // an entry that is no object leaves the launch's promotion as it was
        answerUnchecked("/game/sdkGameSilentDownload", "{\"code\":200,\"data\":[\"com.blast.puzzlecubes\"]}");
        int entries = promotionPulls();
        PromotionApp.init(app);
        await(() -> promotionPulls() > entries && !PromotionManager.getInstance().requesting);
        // Sleeps and idles 300 ms so any late arrival event would be logged before the count is
        // checked.
        TestApp.sleepAndIdle(300);
        assertEquals(1, events("SDK_SI_DOWNLOAD_ARRIVED").split("\n").length);
        // The reset drops the bad answer, then the APK path is set to answer 404 so the download
        // fails.
        answerUnchecked(null, "");
        answerUnchecked("/apk/puzzlecubes.apk", "");
        PromotionApp.init(app);
        await(() -> events("SDK_SI_DOWNLOAD_FINISH").endsWith("result=failed}"));
        assertFalse(SourceManager.hasCache(PROMOTED_APK));
        // Once the promoted package is installed, the next fetch starts no download, so the start
        // count stays at 1.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.blast.puzzlecubes";
        shadowOf(app.getPackageManager()).installPackage(installed);
        int pulls = promotionPulls();
        PromotionApp.init(app);
        await(() -> promotionPulls() > pulls && !PromotionManager.getInstance().requesting);
        assertEquals(1, events("SDK_SI_DOWNLOAD_START").split("\n").length);
    }

    /** A set answer: the failed download's path answers 404. */
    static void answerUnchecked(String path, String body) {
        try {
            // A path under /apk/ gets status 404, anything else 200; a null path resets all
            // answers.
            answer(path, path != null && path.startsWith("/apk/") ? 404 : 200, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
