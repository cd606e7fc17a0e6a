/*
 * Exercises the mediation layer directly through RewardedAd, InterstitialAd and BannerAd, using
 * the unit ids the synced layer config defines. A recording IAdShowListener turns each callback
 * into a space-separated string in events, in call order. adIdOf takes the ad id back out so tests
 * can check which network's ad was shown by its prefix. Every test starts the app fresh and resets
 * the network flags afterwards.
 */
package com.talnero.ads.base;

import static com.blast.stackycolors.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.blast.stackycolors.TestApp;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.data.CloudConfigManager;
import com.talnero.common.lang.ObjectStore;
import com.unity3d.services.banners.UnityBanners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shareit.ad.imaloader.ImaAdView;

/** The mediation behind the game's ad API: layer, loaders, cache, show and the show's events. */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {
    /**
     * These unit ids have layers in the synced config, so loads for them go through their listed
     * networks.
     */
    private static final String RWD = "YOUR_REWARD_UNIT_ID";
    private static final String ITL = "YOUR_INTERSTITIAL_UNIT_ID";
    private final List<String> events = new ArrayList<>();
    private final IAdShowListener listener = new IAdShowListener() {
        public void onAdImpression(String unitId, String adId) {
            events.add("impression " + unitId + " " + adId);
        }

        public void onAdClicked(String unitId, String adId) {
            events.add("click " + unitId + " " + adId);
        }

        public void onAdRewarded(String unitId, String adId) {
            events.add("rewarded " + unitId + " " + adId);
        }

        public void onAdClosed(String unitId, String adId, boolean rewarded) {
            events.add("closed " + unitId + " " + adId + " " + rewarded);
        }

        public void onAdShowFailed(String unitId, AdException e) {
            events.add("failed " + unitId + " " + e.getCode());
        }
    };

    @Before
    public void setUp() {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.resetNetworks();
    }

    /**
     * Token 2 is the ad id for every event except "failed", where it is the error code. This
     * relies on unit ids and ad ids holding no spaces.
     */
    private String adIdOf(int event) {
        return events.get(event).split(" ")[2];
    }

    /**
     * Trace: one load, then one show. The first event carries a fyberrwd_ ad, followed by
     * impression, rewarded, and closed with true, in that order and all under the same ad id.
     */
    @Test
    public void loadsTheLayerShowsTheFirstAndRoutesItsEvents() {
        RewardedAd.loadAd(RWD);
        idle();
        RewardedAd.showAd(RWD, listener);
        idle();
        String adId = adIdOf(0);
        assertTrue(adId, adId.startsWith("fyberrwd_"));
        assertEquals(List.of("impression " + RWD + " " + adId, "rewarded " + RWD + " " + adId,
                "closed " + RWD + " " + adId + " true"), events);
        // the layer's second network loaded too and is next
        assertTrue(RewardedAd.isAdReady(RWD, "", ""));
    }

    /**
     * The first round caches Fyber ads for both units. With Fyber fill off, the second round loads
     * only from other networks. The shows still pick the cached Fyber ads: the interstitial closes
     * with false, and the rewarded ad is rewarded and closes with true.
     */
    @Test
    public void aCachedFyberAdShowsAndRewardsAsItselfWhileLaterLoadsRun() {
        RewardedAd.loadAd(RWD);
        InterstitialAd.loadAd(ITL);
        idle();
        InneractiveAdSpot.fill = false;
        RewardedAd.loadAd(RWD);
        InterstitialAd.loadAd(ITL);
        idle();
        InterstitialAd.showAd(ITL, listener);
        RewardedAd.showAd(RWD, listener);
        // the video completes while another load runs
        RewardedAd.loadAd(RWD);
        idle();
        String itl = adIdOf(0);
        String rwd = adIdOf(2);
        // The reward arrives during the later load, yet it keeps the id of the ad that was shown.
        assertTrue(itl + " " + rwd, itl.startsWith("fyberitl_") && rwd.startsWith("fyberrwd_"));
        assertEquals(List.of("impression " + ITL + " " + itl, "closed " + ITL + " " + itl + " false",
                "impression " + RWD + " " + rwd, "rewarded " + RWD + " " + rwd, "closed " + RWD + " " + rwd + " true"), events);
    }

    /**
     * With Fyber and Unity banners not filling, the banner ends up as an ImaAdView in the
     * container. With MoPub and IMA off as well, the rewarded unit loads nothing at all.
     */
    @Test
    public void aNetworkThatFailsToFillLeavesTheNextOfItsLayer() {
        InneractiveAdSpot.fill = false;
        UnityBanners.fill = false;
        // Reads the Application's private list of activity lifecycle callbacks, so that
        // registrations can be counted.
        List<?> callbacks = ReflectionHelpers.getField(ObjectStore.getContext(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        FrameLayout container = new FrameLayout(ObjectStore.getContext());
        BannerAd.showBanner("YOUR_BANNER_UNIT_ID", container);
        idle();
        assertTrue(container.getChildAt(0) instanceof ImaAdView);
        // an ad view off screen holds no activity callbacks on the app
        assertEquals(registered, callbacks.size());

        MoPubRewardedVideos.fill = false;
        AdsLoader.fill = false;
        RewardedAd.loadAd(RWD);
        idle();
        assertFalse(RewardedAd.isAdReady(RWD, "", ""));
    }

    /**
     * A unit with no layer, and an ad shown after four hours on the clock, both fail with the same
     * code 1001. isAdReady was true just before the clock moved.
     */
    @Test
    public void aUnitWithoutALayerOrAnExpiredAdHasNothingToShow() {
        RewardedAd.loadAd("NO_SUCH_UNIT");
        idle();
        RewardedAd.showAd("NO_SUCH_UNIT", listener);

        RewardedAd.loadAd(RWD);
        idle();
        assertTrue(RewardedAd.isAdReady(RWD, "", ""));
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        RewardedAd.showAd(RWD, listener);
        assertEquals(List.of("failed NO_SUCH_UNIT 1001", "failed " + RWD + " 1001"), events);
    }

    @Test
    public void aLoaderWhoseCheckRefusesLoadsNothing() {
        CloudConfigManager config = CloudConfigManager.getInstance();
        // Gives TEST_BANNER a layer with a single unityadsbanner entry, so that its outcome
        // depends only on that loader's check.
        config.setConfig(ObjectStore.getContext(), "ad", "layer_config",
                "[{\"pos_id\":\"TEST_BANNER\",\"ads\":[{\"prefix\":\"unityadsbanner-320x50\",\"placement_id\":\"u1\"}]}]");
        // Unity Ads runs only with its app key
        config.setConfig(ObjectStore.getContext(), "ad", "omc_app_key", "{\"fyber\":\"f1\"}");
        RewardedAd.loadAd("TEST_BANNER");
        idle();
        // The app key config names only fyber, so the Unity loader refuses and nothing is ready.
        assertFalse(RewardedAd.isAdReady("TEST_BANNER", "", ""));

        config.setConfig(ObjectStore.getContext(), "ad", "omc_app_key", "{\"unityads\":\"u1\"}");
        RewardedAd.loadAd("TEST_BANNER");
        idle();
        // With a unityads key present, the same load succeeds.
        assertTrue(RewardedAd.isAdReady("TEST_BANNER", "", ""));
    }
}
