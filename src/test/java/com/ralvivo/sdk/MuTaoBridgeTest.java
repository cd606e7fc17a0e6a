/*
 * Checks the bridge's app-level calls against a MainActivity driven through Robolectric's
 * ActivityController: splash close, exit, home-key return, rating, sharing, the network prompt,
 * level analytics and leaderboards. The setup clears the static state these calls write to:
 * UnityPlayer.messages, IsAppInternetShow and Games.submittedScores. It then builds and resumes
 * the activity, idles a second for start-up work, and drops the activities started during
 * start-up, so nextStarted sees only what a test causes. Tests advance the paused main looper by
 * exact durations to measure the delays the code keeps.
 */
package com.ralvivo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.blast.stackycolors.MainActivity;
import com.blast.stackycolors.R;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import sdk.ShareITSdk;

import static com.blast.stackycolors.TestApp.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MuTaoBridgeTest {
    /**
     * The controller is kept so tests can pause, stop, restart and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        MuTaoBridge.IsAppInternetShow = false;
        Games.submittedScores.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the work posted during start-up run before any test assertion.
        idle(Duration.ofSeconds(1));
        // Without this, an intent started during start-up would be returned by a test's first
        // nextStarted.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * idleFor advances the main looper's clock by d and runs every task that falls due in that
     * time.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Pops the oldest intent the activity started, or null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Nothing is requested by 500 ms, and a permission is requested by 1100 ms, so the request is
     * posted with a delay between those two values.
     */
    @Test
    public void splashCloseAsksForStorageAfterOneSecond() {
        MuTaoBridge.AppSplashClose();
        idle(Duration.ofMillis(500));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle(Duration.ofMillis(600));
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    /**
     * Trace: exit starts the home intent. The activity stays stopped for 10 s, comes back, and
     * within 400 ms the game hears OnAppResumeFromHome. At 16 s after the first exit the activity
     * is still not finishing, so returning cancels the pending finish. The second exit stays
     * stopped for 16 s and does finish.
     */
    @Test
    public void exitGoesHomeAndFinishesOnlyIfStillStopped() {
        MuTaoBridge.AppGameExit();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        controller.pause().stop();
        idle(Duration.ofSeconds(10));
        controller.restart().start().resume();
        idle(Duration.ofMillis(400));
        assertTrue(UnityPlayer.messages.contains("MuTaoSdk.OnAppResumeFromHome()"));
        idle(Duration.ofSeconds(6));
        assertFalse(activity.isFinishing());

        MuTaoBridge.AppGameExit();
        controller.pause().stop();
        idle(Duration.ofSeconds(16));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeKeyThenReturnTellsTheGame() {
        // A close-system-dialogs broadcast with reason "homekey" is how the app learns the home
        // key was pressed.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(Duration.ZERO);
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofMillis(400));
        // The next resume reports the home return once.
        assertEquals(List.of("MuTaoSdk.OnAppResumeFromHome()"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofMillis(400));
        // A second round without the broadcast reports nothing, so one home-key press is reported
        // at most once.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    /**
     * The first call starts the market link. checkActivities(true) makes startActivity throw for
     * any intent no activity resolves. With only the web URL resolvable, the market start fails
     * and the call falls back to the store web page.
     */
    @Test
    public void rateOpensTheMarketElseTheWebPage() {
        MuTaoBridge.AppStar();
        idle(Duration.ZERO);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        MuTaoBridge.AppStar();
        idle(Duration.ZERO);
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void shareOffersTheTextInAChooser() {
        MuTaoBridge.AppShare("Share", "Play Stacky Colors!");
        idle(Duration.ZERO);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and the shared text is the call's
        // second argument.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play Stacky Colors!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * With IsAppInternetShow false, even a true argument shows nothing. With it true, false goes
     * straight to the Wi-Fi settings, and true first shows a dialog that starts nothing until its
     * negative button is clicked.
     */
    @Test
    public void networkPromptOnlyWhenEnabled() {
        MuTaoBridge.AppOpenInternet(true);
        idle(Duration.ZERO);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MuTaoBridge.IsAppInternetShow = true;
        MuTaoBridge.AppOpenInternet(false);
        idle(Duration.ZERO);
        assertEquals("android.settings.WIFI_SETTINGS", nextStarted().getAction());

        MuTaoBridge.AppOpenInternet(true);
        idle(Duration.ZERO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("android.settings.WIFI_SETTINGS", nextStarted().getAction());
    }

    /**
     * Only LevelStart and LevelEnd become events; "Died" gives none, so exactly two game_level
     * lines reach Beyla. A LevelEnd logged with -3 records level=-1 and isPass=1.
     */
    @Test
    public void levelStartAndEndBecomeGameEvents() {
        MuTaoBridge.AnalysisLog("Level", "LevelStart", "", 7);
        MuTaoBridge.AnalysisLog("Level", "LevelEnd", "", -3);
        MuTaoBridge.AnalysisLog("Level", "Died", "", 7);
        assertEquals(1, events("game_level_start").size());
        assertTrue(events("game_level_start").get(0).contains("level=7"));
        assertTrue(events("game_level_end").get(0).contains("level=-1"));
        assertTrue(events("game_level_end").get(0).contains("isPass=1"));
        assertEquals(2, ShadowLog.getLogsForTag("Beyla").stream().filter(l -> l.msg.startsWith("game_level")).count());
        // a release build shows the player no test toasts
        idle(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * No Play services package is installed here. The upload submits nothing, opening returns
     * false and shows the error dialog, and no activity starts.
     */
    @Test
    public void leaderboardWithoutPlayServicesShowsTheErrorDialog() {
        MuTaoBridge.SocialRankUpload("best", 10);
        assertFalse(MuTaoBridge.SocialRankOpen("best"));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(Games.submittedScores.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void leaderboardSignsInThenSendsThePendingScoreAndOpens() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with that name and restarting the activity makes the leaderboard
        // code see Play services as present.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        controller.pause().stop().restart().start().resume();
        activity = controller.get();
        // The SDK is handed the restarted activity so that sign-in and the board view start from
        // it.
        GameApp.instance().sdk.SetActivity(activity);
        String board = activity.getString(R.string.leaderboard_id);

        // a score pending for another board than the one whose opening signs in goes to its own
        ((ShareITSdk) GameApp.instance().sdk).social.SocialRankUpload("weekly", 1200);
        // Before sign-in the score is only held.
        assertTrue(Games.submittedScores.isEmpty());
        // Opening returns false because it has to start the sign-in for a result first.
        assertFalse(MuTaoBridge.SocialRankOpen("best"));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());

        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("account", "player"));
        // A successful sign-in result submits the held score under its own board, weekly=1200.
        assertEquals(List.of("weekly=1200"), Games.submittedScores);
        Intent board1 = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Games.ACTION_VIEW_LEADERBOARD, board1.getAction());
        // The open then proceeds, and "best" is shown as the board named by
        // R.string.leaderboard_id.
        assertEquals(board, board1.getStringExtra("board"));

        MuTaoBridge.SocialRankUpload("best", 1300);
        // Once signed in, an upload is submitted at once, as the second entry, under the same
        // board id that "best" maps to.
        assertEquals(board + "=1300", Games.submittedScores.get(1));
    }
}
