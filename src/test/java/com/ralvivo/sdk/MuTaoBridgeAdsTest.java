/*
 * Drives the game-facing ad calls on MuTaoBridge in the same order the game's scripts would make
 * them, and checks what the game is told through UnityPlayer.messages and the logs. Each test
 * starts the app with TestApp.start, sometimes after setting the app's installer package. Each
 * test may turn off static fill or watch flags on the network classes to force no-fill or
 * unrewarded shows. idle() runs between calls so that posted loads, shows and closes finish on the
 * main looper. tearDown puts the network flags back after every test.
 */
package com.ralvivo.sdk;

import static com.blast.stackycolors.TestApp.idle;
import static com.blast.stackycolors.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blast.stackycolors.MainActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.blast.stackycolors.TestApp;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.ralvivo.sdk_module_core.advert.AdvertPacket;
import com.ralvivo.sdk_module_shareit.ShareITRewardCB;
import com.ralvivo.sdk_module_shareit.ShareMTSdk;
import com.talnero.common.lang.ObjectStore;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import sdk.ShareITParameter;

/** The game's ad calls, as its scripts make them through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MuTaoBridgeAdsTest {
    /**
     * The fill and watch flags are static fields, so without this reset a later test would inherit
     * a network that no longer fills.
     */
    @After
    public void tearDown() {
        TestApp.resetNetworks();
    }

    /**
     * Sets the installer of the app's own package before the start, so the start-up code sees it;
     * the interstitial tests use this to compare a Play install with any other.
     */
    private static MainActivity startInstalledBy(String installer) {
        ObjectStore.getContext().getPackageManager().setInstallerPackageName(ObjectStore.getContext().getPackageName(), installer);
        return TestApp.start();
    }

    /**
     * Trace: with MoPub fill off, the first show finds nothing ready and sends NoFill; the second
     * is watched to the end and sends Ok. With watchToEnd off, the third and fourth end unrewarded
     * and each sends Close. The fourth still finds an ad, so the third close must have started a
     * reload.
     */
    @Test
    public void rewardedTellsOkOrCloseAndEveryCloseReloads() {
        MoPubRewardedVideos.fill = false;
        TestApp.start();
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        InneractiveFullscreenUnitController.watchToEnd = false;
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        assertEquals(Arrays.asList("MuTaoSdk.OnAdvertRewardNoFill()", "MuTaoSdk.OnAdvertRewardOk()",
                "MuTaoSdk.OnAdvertRewardClose()", "MuTaoSdk.OnAdvertRewardClose()"), UnityPlayer.messages);
    }

    /**
     * The first show after start finds nothing ready and sends NoFill. Later shows are served by
     * loads that earlier shows and closes started.
     */
    @Test
    public void anAdFromANewerLoadOfItsPlacementRewards() {
        TestApp.start();
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        // With Fyber fill off, the reload after this close brings no Fyber ad, so the Level8 show
        // below is rewarded by the ad from MoPub's second load.
        InneractiveAdSpot.fill = false;
        // Fyber shows; the close reloads, and MoPub loads its placement a second time
        MuTaoBridge.AdvertRewardShow("Home", "");
        idle();
        MuTaoBridge.AdvertRewardShow("Level8", "");
        idle();
        assertEquals(Arrays.asList("MuTaoSdk.OnAdvertRewardNoFill()", "MuTaoSdk.OnAdvertRewardOk()",
                "MuTaoSdk.OnAdvertRewardOk()"), UnityPlayer.messages);
    }

    @Test
    public void interstitialFollowsTheRemoteSwitchesOnAPlayInstall() {
        startInstalledBy("com.android.vending");
        // EliminateGP is 1 in the synced config (0 by default): a Play install may show there
        MuTaoBridge.AdvertInterstitialShow("Eliminate");
        // The Eliminate call sends the game nothing synchronously, and nothing from it appears
        // after idling either.
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
        idle();
        MuTaoBridge.AdvertInterstitialShow("GameOver");
        idle();
        assertEquals(Collections.singletonList("MuTaoSdk.OnAdvertInterstitialOk()"), UnityPlayer.messages);
        // The GameOver show is logged under the itl_game_level_end point.
        assertTrue(ShadowLog.getLogsForTag("ShareMTSdk").stream().anyMatch(l -> l.msg.endsWith("  itl_game_level_end")));
        // The ad shown for GameOver is used up, so the unit is not ready again until another load.
        assertEquals(false, InterstitialAd.isAdReady(ShareITParameter.AdInterstitialUnitId, ""));

        // HomeResumeGP is 0: a ready ad stays unshown
        MuTaoBridge.AdvertInterstitialShow("RePlay");
        idle();
        MuTaoBridge.AdvertInterstitialShow("HomeResume");
        idle();
        // Still only the GameOver Ok, even though the next assertion shows an interstitial is
        // ready.
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(InterstitialAd.isAdReady(ShareITParameter.AdInterstitialUnitId, ""));
    }

    /**
     * No idle follows the show, so the Ok is sent within the AdvertInterstitialShow call itself
     * once an ad has been loaded.
     */
    @Test
    public void nonPlayInstallShowsOnHomeResume() {
        startInstalledBy("com.example.store");
        InterstitialAd.loadAd(ShareITParameter.AdInterstitialUnitId);
        idle();
        MuTaoBridge.AdvertInterstitialShow("HomeResume");
        assertEquals(Collections.singletonList("MuTaoSdk.OnAdvertInterstitialOk()"), UnityPlayer.messages);
    }

    /**
     * The banner needs no bridge call. After start and about a second of idling, the activity's
     * content gains a second child, docked at the bottom. Hiding removes it from the content, and
     * showing into a new container moves the very same view there.
     */
    @Test
    public void bannerShowsDockedOrInTheContainerAndHides() {
        MainActivity activity = TestApp.start();
        FrameLayout content = activity.findViewById(android.R.id.content);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> content.getChildCount() == 2);
        View banner = content.getChildAt(1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        MuTaoBridge.AdvertBannerHide();
        assertEquals(1, content.getChildCount());

        FrameLayout container = new FrameLayout(activity);
        BannerAd.showBanner(ShareITParameter.AdBannerUnitId, container);
        assertSame(banner, container.getChildAt(0));
    }

    /**
     * "Home" is logged as "home", while "Shop" is logged as given. An empty id string logs as an
     * empty reward_ids, and has_ad is false in both records.
     */
    @Test
    public void rewardBadgeIsRecordedWithAndWithoutIds() {
        TestApp.start();
        MuTaoBridge.AdvertRewardBadgeCheck("Home", "coin,skin");
        MuTaoBridge.AdvertRewardBadgeCheck("Shop", "");
        assertTrue(ShadowLog.getLogsForTag("Beyla").stream().anyMatch(l -> l.msg.equals("AD_RewardedBadgeShow {scene=home, reward_ids=coin,skin, has_ad=false}")));
        assertTrue(ShadowLog.getLogsForTag("Beyla").stream().anyMatch(l -> l.msg.equals("AD_RewardedBadgeShow {scene=Shop, reward_ids=, has_ad=false}")));
    }

    /**
     * Showing a unit that was built into a ShareMTSdk, through a ShareITRewardCB, makes the
     * callback send NoFill before showAd returns.
     */
    @Test
    public void aRewardedShowThatFailsTellsTheGameNoFill() {
        MainActivity activity = TestApp.start();
        ShareMTSdk advert = new ShareMTSdk("", "", "spent");
        advert.SetActivity(activity);
        RewardedAd.showAd("spent", new ShareITRewardCB(advert, new AdvertPacket("")));
        assertEquals(Collections.singletonList("MuTaoSdk.OnAdvertRewardNoFill()"), UnityPlayer.messages);
    }
}
