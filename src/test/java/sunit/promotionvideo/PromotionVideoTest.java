/*
 * Drives the promotion video feature end to end under Robolectric. The game's activity starts, the
 * promoted list is pulled from the local test server, videos download into the app's files folder,
 * and the popup plays them through ExoMediaPlayer and its controller. The popup window, promote
 * manager, download store and retry counter are static singletons, so tearDown clears them and the
 * server's set answers, letting each test begin as a new process would. The helpers build on one
 * another: startGame lets a second of game time pass for the list sync, gameWithVideos then waits
 * for both downloads, and showPopup waits for playback. Outcomes are read from logged events and
 * from fields the classes expose.
 */
package sunit.promotionvideo;

import static com.blast.stackycolors.TestApp.events;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.blast.stackycolors.MainActivity;
import com.blast.stackycolors.TestApp;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.sunit.promotionvideo.R;
import com.talnero.ads.download.InnerDownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sunit.promotionvideo.controller.MediaVideoController;
import sunit.promotionvideo.controller.StatsAdapter;
import sunit.promotionvideo.dispatch.ExoMediaPlayer;
import sunit.promotionvideo.download.DownloadTask;
import sunit.promotionvideo.download.VideoDownloadDbHelper;
import sunit.promotionvideo.install.DownloadHelper;
import sunit.promotionvideo.item.VideoItem;
import sunit.promotionvideo.manager.PlayStatsManager;
import sunit.promotionvideo.manager.PlayStatsManager.ProgressStage;
import sunit.promotionvideo.manager.PromoteManager;
import sunit.promotionvideo.model.PlayerState;
import sunit.promotionvideo.popup.VideoPopWindow;

@RunWith(RobolectricTestRunner.class)
public class PromotionVideoTest {
    /**
     * The two videos the served list names, in list order; each one's hashCode names its cache
     * file under sunit_video, which is how the partial-download tests place their files.
     */
    static final String VIDEO1 = "http://files.stub.example/videopromo/tower_run.mp4";
    static final String VIDEO2 = "http://files.stub.example/videopromo/color_jump.mp4";
    /**
     * Local folder whose files the test server returns, read here to compare a finished download
     * with its source byte for byte.
     */
    static final File SERVED = new File("stubs/server/files/videopromo");

    @After
    public void tearDown() throws Exception {
        // Nulling the singletons makes the next getInstance build them anew, so no list, rotation
        // position or download store carries over into the next test.
        VideoPopWindow.instance = null;
        PromoteManager.instance = null;
        VideoDownloadDbHelper.instance = null;
        // Tests wait for this static counter to reach 4, so it must start again at 0.
        DownloadHelper.retryCount = 0;
        // The /__reset path drops every answer a test set through /__set, so the server answers
        // from its files again.
        stub("/__reset", "");
    }

    /**
     * Sends a control request to the test server: /__set?path=P&status=S makes later requests for
     * P get body with status S, with 200 when no status is given.
     */
    static void stub(String pathAndQuery, String body) throws Exception {
        TestApp.server(pathAndQuery, body);
    }

    static void await(BooleanSupplier condition) {
        TestApp.idleUntil(condition);
    }

    /** Lets ms of the game's time pass, in steps, so that the player's thread keeps up. */
    static void play(long ms) throws InterruptedException {
        // Advances the main looper in 100 ms steps, rounding up: play(250) runs the steps at t =
        // 0, 100 and 200, so 300 ms of looper time pass over about 30 ms of real time.
        for (long t = 0; t < ms; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives worker threads, which the looper's clock does not drive, time
            // to run and post results before the next step.
            Thread.sleep(10);
        }
    }

    static String lastEvent(String name) {
        List<String> all = events(name);
        // Returns the newest event of that name and throws IndexOutOfBoundsException when none was
        // logged, so callers await one first.
        return all.get(all.size() - 1);
    }

    /** The game's activity in front; the start syncs the list a second later. */
    static ActivityController<MainActivity> startGame() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the second of game time
        // after it covers the delayed list sync.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        play(1000);
        return game;
    }

    static ActivityController<MainActivity> gameWithVideos() throws InterruptedException {
        ActivityController<MainActivity> game = startGame();
        // Both downloads must finish before a popup can play, since the show fails with reason 4
        // while its video is not complete.
        await(() -> DownloadHelper.isDownloadCompleted(VIDEO1) && DownloadHelper.isDownloadCompleted(VIDEO2));
        return game;
    }

    static VideoPopWindow showPopup() throws InterruptedException {
        VideoPopWindow pop = VideoPopWindow.getInstance();
        pop.show(10, 20, "level_end");
        // Event type 1 is the one the controller reports after start() in the playback test, so
        // the popup is returned only once its video plays.
        await(() -> pop.mediaView.controller.lastEventType == 1);
        return pop;
    }

    static List<String> names(List<VideoItem> items) {
        return items.stream().map(VideoItem::getGameName).collect(Collectors.toList());
    }

    @Test
    public void listIsFetchedAndVideosPreDownloadedFromTheirOffset() throws Exception {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = game.get().getApplicationContext();
        byte[] video = Files.readAllBytes(new File(SERVED, "tower_run.mp4").toPath());
        // The partial file sits where the downloader keeps VIDEO1, under sunit_video and named by
        // the URL's hashCode; writing its first 1000 bytes before the sync makes the download go
        // on from offset 1000.
        File partial = new File(context.getFilesDir(), "sunit_video/" + VIDEO1.hashCode());
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(video, 1000));
        play(1000);
        await(() -> DownloadHelper.isDownloadCompleted(VIDEO1) && DownloadHelper.isDownloadCompleted(VIDEO2));

        assertEquals(List.of("Tower Run", "Color Jump"), names(PromoteManager.getInstance().items));
        assertTrue(lastEvent("STV_CFG_PullResult").contains("result=200"));
        // The cached file must equal the whole served video, so the 1000 kept bytes and the
        // fetched rest join with no gap or overlap.
        assertArrayEquals(video, Files.readAllBytes(new File(DownloadHelper.getCachedPath(VIDEO1)).toPath()));

        // the next start has the list at once, less the game now installed as new as promoted
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.colorjump";
        // The installed version is what the manager compares with the promoted one when it filters
        // the list.
        installed.setLongVersionCode(7);
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(installed);
        // A new instance rebuilds its list from what the first start stored, with no sync before
        // the assertion; the installed game drops out and only Tower Run is left.
        PromoteManager.instance = null;
        assertEquals(List.of("Tower Run"), names(PromoteManager.getInstance().items));
    }

    @Test
    public void badServerAnswerLeavesNothingToShow() throws Exception {
        // A 500 from the list endpoint is reported as result=1002_500, the status appended after
        // the code.
        stub("/__set?path=/game/sdkGameVideoAd&status=500", "{\"error\":\"down\"}");
        startGame();
        await(() -> !events("STV_CFG_PullResult").isEmpty());
        assertTrue(lastEvent("STV_CFG_PullResult").contains("result=1002_500"));
        assertTrue(PromoteManager.getInstance().items.isEmpty());

        VideoPopWindow.getInstance().show(0, 0, "level_end");
        // With an empty list the show fails at once with reason 2 and no popup appears.
        assertTrue(lastEvent("STV_SHOW").contains("result=fail, fail_reason=2"));
    }

    @Test
    public void failedDownloadIsRetriedAndThePopupWaitsForIt() throws Exception {
        String url = "http://video.unreachable.example/tower_run.mp4";
        stub("/__set?path=/game/sdkGameVideoAd", "{\"code\":200,\"data\":{\"params\":[{\"gameId\":101,\"jumpType\":6,"
                + "\"versionCode\":12,\"videoUrl\":\"" + url + "\",\"gameName\":\"Tower Run\",\"packageName\":\"com.example.towerrun\"}]}}");
        startGame();
        // Both counters must reach 4, the helper's static count and the count stored with the
        // task, before the final status can be read.
        await(() -> DownloadHelper.retryCount == 4 && VideoDownloadDbHelper.getStore().getItem(url).retryCount == 4);
        // The looper idling does not drive the worker, so a short real pause lets it finish its
        // last write before the task is read.
        Thread.sleep(200);
        DownloadTask task = VideoDownloadDbHelper.getStore().getItem(url);
        assertEquals(4, task.retryCount);
        assertEquals(DownloadTask.DownloadStatus.ERROR, task.status);
        assertFalse(DownloadHelper.isDownloadCompleted(url));

        VideoPopWindow pop = VideoPopWindow.getInstance();
        pop.show(0, 0, "level_end");
        // The show fails with reason 4 while the video's download is not complete, and the popup
        // stays hidden.
        assertTrue(lastEvent("STV_SHOW").contains("result=fail, fail_reason=4"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void aVideoIsCompleteOnlyWithTheWholeVideo() throws Exception {
        // the whole file where its rest was asked for, and an error page
        stub("/__set?path=/videopromo/tower_run.mp4", "b".repeat(2000));
        // VIDEO1's path now answers 2000 'b's whatever range is asked, and VIDEO2's answers a 404
        // error page.
        stub("/__set?path=/videopromo/color_jump.mp4&status=404", "{\"error\":\"not found\"}");
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        File partial = new File(game.get().getFilesDir(), "sunit_video/" + VIDEO1.hashCode());
        partial.getParentFile().mkdirs();
        // Here the partial holds 1000 'a's, so a file that keeps them and appends the answer would
        // be 3000 bytes long.
        Files.write(partial.toPath(), "a".repeat(1000).getBytes());
        play(1000);
        await(() -> {
            DownloadTask failed = VideoDownloadDbHelper.getStore().getItem(VIDEO2);
            // The 404 for VIDEO2 must go through all 4 retries and leave its task in ERROR before
            // anything is checked.
            return DownloadHelper.isDownloadCompleted(VIDEO1) && failed != null && failed.status == DownloadTask.DownloadStatus.ERROR
                    && DownloadHelper.retryCount == 4;
        });
        // Exactly 2000 'b's shows that a whole-file answer to a resumed request replaces the
        // partial instead of being appended to it.
        assertEquals("b".repeat(2000), new String(Files.readAllBytes(partial.toPath())));
        // An error page is never counted as a finished video, so VIDEO2 stays incomplete.
        assertFalse(DownloadHelper.isDownloadCompleted(VIDEO2));
    }

    @Test
    public void popupShowsTheCurrentGameAndHides() throws Exception {
        ActivityController<MainActivity> game = gameWithVideos();
        VideoPopWindow pop = showPopup();
        assertTrue(pop.isShowing());
        assertTrue(lastEvent("STV_SHOW").contains("result=success, trigger_scene=level_end"));
        // The first show presents the first game in the list.
        assertEquals("Tower Run", pop.appName.getText().toString());
        // The media view is the popup frame's first child.
        assertSame(pop.mediaView, pop.popupFrame.getChildAt(0));

        // A show while the popup is already up fails with reason 3 and leaves the popup as it is.
        VideoPopWindow.getInstance().show(0, 0, "again");
        assertTrue(lastEvent("STV_SHOW").contains("result=fail, fail_reason=3"));

        // About 2000 ms of play gives the watched duration the end event reports below.
        play(2000);
        ExoMediaPlayer player = (ExoMediaPlayer) pop.mediaView.controller.player;
        pop.hide("close");
        play(200);
        assertFalse(pop.isShowing());
        // Hiding pauses the player instead of releasing it.
        assertEquals(PlayerState.PAUSED, player.getState());
        String end = lastEvent("STV_PLAY_END");
        assertTrue(end, end.contains("end_type=close"));
        // The regex keeps only the digits after duration=; a value between 1500 and 2500 allows
        // for the looper steps around the 2000 ms played.
        int watched = Integer.parseInt(end.replaceAll(".*duration=(\\d+).*", "$1"));
        assertTrue(end, watched >= 1500 && watched <= 2500);

        // shown again, it plays on from there
        int left = PlayStatsManager.getInstance().getPosition(pop.videoData.id);
        VideoPopWindow again = showPopup();
        assertTrue(again.mediaView.controller.player.getCurrentPosition() >= left);

        again.hide("close");
        // Pausing the game's activity makes the next show fail with reason 1.
        game.pause();
        VideoPopWindow.getInstance().show(0, 0, "level_end");
        assertTrue(lastEvent("STV_SHOW").contains("result=fail, fail_reason=1"));
    }

    @Test
    public void playbackReachesTheControllerAndTheProgressStages() throws Exception {
        gameWithVideos();
        VideoPopWindow pop = showPopup();
        String id = pop.videoData.id;
        MediaVideoController controller = pop.mediaView.controller;
        ExoMediaPlayer player = (ExoMediaPlayer) controller.player;
        PlayStatsManager stats = PlayStatsManager.getInstance();
        // A new show starts in the START stage and moves to QUARTER after about 2800 ms of play.
        assertEquals(ProgressStage.START, stats.getStage(id));
        play(2800);
        assertEquals(ProgressStage.QUARTER, stats.getStage(id));

        player.pause();
        play(300);
        // Event type 2 follows pause(), 4 follows seekTo() and 1 follows start(), as the checks
        // below show.
        assertEquals(2, controller.lastEventType);
        int paused = stats.getPosition(id);
        play(1000);
        // While paused the stored position must not move, even across a second of looper time.
        assertEquals(paused, stats.getPosition(id));

        player.seekTo(6000);
        play(300);
        assertEquals(4, controller.lastEventType);
        player.start();
        play(600);
        assertEquals(1, controller.lastEventType);
        // After the seek to 6000 the stored position is at least 6000 and the stage has become
        // HALF.
        assertTrue(stats.getPosition(id) >= 6000);
        assertEquals(ProgressStage.HALF, stats.getStage(id));

        pop.mediaView.setMuteState(true);
        play(100);
        // Muting sets the player's volume to 0 and unmuting sets it back to 100.
        assertEquals(0, player.volume);
        pop.mediaView.setMuteState(false);
        play(100);
        assertEquals(100, player.volume);

        // 4000 ms more carries playback past the end, where the video replays from the start once.
        play(4000);
        // the replay's first position report crosses the player's thread: a second more at most
        for (int i = 0; i < 10 && stats.getPosition(id) >= 2000; i++) {
            play(100);
        }
        assertEquals(1, pop.mediaView.getReplayCount());
        assertTrue(player.isPlaying());
        // The replay resets the stage to START along with the position.
        assertEquals(ProgressStage.START, stats.getStage(id));
        assertTrue(stats.getPosition(id) < 2000);
    }

    @Test
    public void eachStallAndALiveRestartReportBufferingStartAndEnd() throws Exception {
        gameWithVideos();
        VideoPopWindow pop = showPopup();
        MediaVideoController controller = pop.mediaView.controller;
        ExoMediaPlayer player = (ExoMediaPlayer) controller.player;
        int[] buffering = new int[2];
        // The anonymous StatsAdapter counts buffering starts in buffering[0] and ends in
        // buffering[1]; the array lets the lambdas and overrides change the counts.
        controller.statsCallback = new StatsAdapter(pop.videoData) {
            @Override
            public void onBufferingStart() {
                buffering[0]++;
            }

            @Override
            public void onBufferingEnd() {
                buffering[1]++;
            }
        };
        // the player stalls after its first buffering, then goes on
        player.playerEventListener.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        player.playerEventListener.onPlayerStateChanged(true, Player.STATE_READY);
        await(() -> buffering[1] == 1);
        assertArrayEquals(new int[]{1, 1}, buffering);

        // a live stream fallen behind its window is prepared again
        Constructor<ExoPlaybackException> error = ExoPlaybackException.class.getDeclaredConstructor(int.class, Throwable.class);
        error.setAccessible(true);
        // On this error the player is prepared again, which adds a second buffering start and end
        // and leaves it playing.
        player.playerEventListener.onPlayerError(error.newInstance(ExoPlaybackException.TYPE_SOURCE, new BehindLiveWindowException()));
        await(() -> buffering[1] == 2);
        assertArrayEquals(new int[]{2, 2}, buffering);
        assertTrue(player.isPlaying());
    }

    @Test
    public void playerErrorDropsThePlayer() throws Exception {
        gameWithVideos();
        String path = DownloadHelper.getCachedPath(VIDEO1);
        VideoPopWindow pop = VideoPopWindow.getInstance();
        pop.show(10, 20, "level_end");
        // Deleting the cached file just after show makes the player fail to open it, and the
        // controller then drops its player, leaving it null.
        assertTrue(new File(path).delete());
        await(() -> pop.mediaView.controller.player == null);
        // The media view logs the error under its own tag, and its first log line must name
        // FileNotFoundException.
        assertTrue(ShadowLog.getLogsForTag("VP.MediaView").get(0).msg.contains("FileNotFoundException"));
    }

    @Test
    public void clickActsByJumpTypeAndMovesTheRotationOn() throws Exception {
        Activity activity = gameWithVideos().get();
        PromoteManager manager = PromoteManager.getInstance();
        VideoItem towerRun = manager.items.get(0);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // With a resolve entry for this exact browsable view intent, the URL can be opened, so the
        // click takes the browser path (jump type 6).
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(towerRun.jumpUrl)).addCategory(Intent.CATEGORY_BROWSABLE);
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);

        VideoPopWindow pop = showPopup();
        // The download button hides the popup, ends playback with end_type=click and starts the
        // browser intent on the jump URL.
        pop.onClick(pop.downloadButton);
        assertFalse(pop.isShowing());
        assertTrue(lastEvent("STV_PLAY_END").contains("end_type=click"));
        assertTrue(lastEvent("STV_CLICK").contains("game_package=com.example.towerrun"));
        assertEquals(towerRun.jumpUrl, Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(lastEvent("STV_OPEN_BROWSER").contains("jump_type=6"));
        // A rebuilt manager offers Color Jump next, so the click moved the rotation on in stored
        // state, not only in the old instance.
        PromoteManager.instance = null;
        assertEquals("Color Jump", PromoteManager.getInstance().getShowVideoInfo().getGameName());

        // in-app download through the shared download manager, then the install
        VideoItem colorJump = PromoteManager.getInstance().getShowVideoInfo();
        PromoteManager.getInstance().onClick(activity, colorJump);
        // Download status 1 is awaited through the shared download manager before the install
        // intent can be expected.
        await(() -> InnerDownloadManager.getDownloadStatus(colorJump.jumpUrl) == 1);
        await(() -> {
            Intent install = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
        // the video's own events, not the float ball's (the install's is sent just after its intent)
        await(() -> !events("STV_INSTALL_START").isEmpty());
        assertTrue(lastEvent("STV_DOWNLOAD_START").contains("game_package=com.example.colorjump"));
        assertTrue(lastEvent("STV_DOWNLOAD_FINISH").contains("game_package=com.example.colorjump"));
        assertTrue(lastEvent("STV_INSTALL_START").contains("jump_type=3"));
        // No event logged under the event tag may start with AT_, so only the video's own download
        // and install events were sent.
        assertTrue(ShadowLog.getLogsForTag("Beyla").stream().noneMatch(l -> l.msg.startsWith("AT_")));

        // no jump available: the toast (a second after the last click, which taps within are ignored)
        Thread.sleep(1000);
        // Jump type 1 offers no jump for an installed game, so the click only shows the no-update
        // toast.
        colorJump.jumpType = 1;
        PromoteManager.getInstance().onClick(activity, colorJump);
        play(100);
        assertEquals(activity.getString(R.string.vp_app_need_not_update), ShadowToast.getTextOfLatestToast());

        PackageInfo installed = new PackageInfo();
        installed.packageName = colorJump.packageName;
        installed.versionCode = colorJump.versionCode;
        // Installing the package at the promoted version code lets the manager report
        // STV_INSTALL_FINISH within the following looper time.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(installed);
        play(5000);
        await(() -> !events("STV_INSTALL_FINISH").isEmpty());
    }

    @Test
    public void aFailedInAppDownloadReportsTheVideosError() throws Exception {
        Activity activity = gameWithVideos().get();
        VideoItem colorJump = PromoteManager.getInstance().items.get(1);
        // A path the server has no file for makes the in-app download fail.
        colorJump.jumpUrl = "http://files.stub.example/videopromo/gone.apk";
        PromoteManager.getInstance().onClick(activity, colorJump);
        await(() -> !events("STV_DOWNLOAD_ERROR").isEmpty());
        assertTrue(lastEvent("STV_DOWNLOAD_ERROR").contains("download_url=" + colorJump.jumpUrl));
        // The failure is reported only through the video's own STV_DOWNLOAD_ERROR, never as
        // AT_DOWNLOAD_RESULT.
        assertTrue(events("AT_DOWNLOAD_RESULT").isEmpty());
    }
}
