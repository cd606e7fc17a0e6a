/*
 * Loads MoPub rewarded videos for AdInfo entries whose prefix starts with "mopubrwd" and reports
 * them through the AdLoader notify methods. checkSupport screens each request. doStartLoad
 * initializes the MoPub rewarded SDK from a TaskHelper UITask, and only after initialization
 * finishes does startLoad register a RewardedVideoListener and request the placement. The listener
 * turns SDK callbacks into loaded or error results, and reports impressions, clicks and events
 * against the one RewardedAction it built. A successful load wraps that action in a ShowHandle,
 * which shows the video at most once and only while MoPub reports it ready.
 */
package shareit.ad.mopub;

import android.os.Build;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.talnero.ads.ContextUtils;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.base.IRewardedAd;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.feature.FeaturesManager;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import shareit.ad.context.AppContextHolder;
import shareit.ad.loader.AdLoader;

/**
 * MoPub rewarded video loader
 */
public class MopubRewardedLoader extends AdLoader {
    @Override
    public int checkSupport(AdInfo info) {
        // The checks run in order and the first failing one decides the code. A request with
        // prefix "mopubrwdX" on a forbidden feature passes this test and returns 9001 below. A
        // null, empty or other prefix returns 9003.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith("mopubrwd")) {
            return 9003;
        }

        // Devices below HONEYCOMB are rejected with 9002 before the feature switch is consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }

        if (FeaturesManager.isFeatureForbid("mopubrwd")) {
            return 9001;
        }

        if (isRestricted(info)) {
            return 1001;
        }

        // Only a request that passes all four local checks reaches the superclass rules.
        return super.checkSupport(info);
    }

    /**
     * Passed to every AdWrapper this loader creates. This initial value is replaced in the
     * constructor by the "mopubrwd" config entry, which falls back to the same number.
     */
    private long timeout = 13_500_000L;
    private boolean installFromGp = false;

    public MopubRewardedLoader(AdContext ctx) {
        super(ctx);
        this.adContext = ctx;
        loaderName = "mopubrwd";
        timeout = getConfigLong("mopubrwd", 13_500_000L);
        // Computed once per loader from the application context's own package name.
        installFromGp = PackageUtils.isInstallFromGP(ContextUtils.getAplContext(), ContextUtils.getAplContext().getPackageName());
        type = 1;
    }

    /**
     * The constructor assigns the same context that is passed to super.
     */
    protected AdContext adContext;

    @Override
    protected void doStartLoad(final AdInfo info) {
        // The same limit is tested in checkSupport, but it is tested again at load time and fails
        // with the same 1001 code.
        if (isRestricted(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        // The start time is stored on the AdInfo so the failure callback can log how long the load
        // took.
        info.putExtra("st", System.currentTimeMillis());

        Logger.d("AD.Loader.MopubRwd", "doStartLoad() " + info.mPlacementId);

        // loadRewardedVideo is reached only from onInitializationFinished, so no request is made
        // before the SDK reports that initialization is done.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                MopubHelper.initializeRewardedVideo(AppContextHolder.get(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        startLoad(info);
                    }
                });
            }
        });
    }

    private void startLoad(AdInfo info) {
        // The listener is set on the static MoPubRewardedVideos class, so each load replaces the
        // listener registered by the previous load. Callbacks then refer to the newest AdInfo.
        MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoListener(info));
        MoPubRewardedVideos.loadRewardedVideo(info.mPlacementId);
        Logger.d("AD.Loader.MopubRwd", "doStartLoad ...");
    }

    /**
     * Fails every waiting ad that shares the layer id of the first pending ad with error 9010.
     */
    private void failPendingForLayer() {
        if (pendingAds.isEmpty()) {
            return;
        }

        // Only the first pending ad's layer id is used. Pending ads in other layers stay pending.
        String layerSId = pendingAds.get(0).mLayerSId;
        Logger.d("AD.Loader.MopubRwd", "#manualErrorCallbackBySuccess layerSId=%s", layerSId);
        // A null or empty layer id makes the method a no-op, so no pending ad is failed.
        if (TextUtils.isEmpty(layerSId)) {
            return;
        }

        final AdException error = new AdException(9010);
        // Removal goes through the iterator under the lock, so the list is not modified
        // mid-iteration. notifyAdError runs while the lock is held.
        synchronized (lock) {
            Iterator<AdInfo> it = pendingAds.iterator();
            while (it.hasNext()) {
                AdInfo next = it.next();
                if (next.mLayerSId.equals(layerSId)) {
                    notifyAdError(next, error);
                    it.remove();
                }
            }
        }
    }

    /**
     * One instance is created per load and owns a single RewardedAction. That same object is the
     * ShowHandle's ad, the ad key, and the target of impression, click and event notifications.
     */
    private class RewardedVideoListener implements MoPubRewardedVideoListener {
        private RewardedAction action;

        private AdInfo adInfo;

        RewardedVideoListener(final AdInfo adInfo) {
            this.adInfo = adInfo;
            // The impression is reported right after showRewardedVideo is requested, not from
            // onRewardedVideoStarted.
            this.action = new RewardedAction() {
                @Override
                public void show() {
                    MoPubRewardedVideos.showRewardedVideo(adInfo.mPlacementId);
                    notifyAdImpression(action);
                }

                @Override
                public boolean isReady() {
                    return MoPubRewardedVideos.hasRewardedVideo(adInfo.mPlacementId);
                }
            };
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Logger.d("AD.Loader.MopubRwd", "RewardedAd LoadSuccess: [%s] isLoaded = %s", adInfo.mPlacementId, action.isReady());

            // A success callback without a ready video is handled as VIDEO_NOT_AVAILABLE. That
            // code falls to the switch default, so the request fails with error code 1.
            if (!action.isReady()) {
                onRewardedVideoLoadFailure(adInfo.mPlacementId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }

            // Before this ad is reported as loaded, the other waiting ads in the first pending
            // ad's layer are failed with 9010.
            failPendingForLayer();

            List<AdWrapper> ads = new ArrayList<>();
            ads.add(new AdWrapper(adInfo, timeout, new ShowHandle(action), getAdKey(action)));
            notifyAdLoaded(adInfo, ads);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Logger.d("AD.Loader.MopubRwd", "RewardedAd LoadFailure: [%s] " + errorCode, adInfo.mPlacementId);

            int errCode;
            // SDK errors are mapped as follows: INTERNAL_ERROR and NO_CONNECTION become 1000,
            // WARMUP and SERVER_ERROR become 2000, and NO_FILL and NETWORK_NO_FILL become 1001.
            // Any other code becomes 1.
            switch (errorCode) {
                case INTERNAL_ERROR:
                case NO_CONNECTION:
                    errCode = 1000;
                    break;
                case WARMUP:
                case SERVER_ERROR:
                    errCode = 2000;
                    break;
                case NO_FILL:
                case NETWORK_NO_FILL:
                    // Only the two no-fill codes also call onNoFill before the error is reported.
                    onNoFill(adInfo);
                    errCode = 1001;
                    break;
                default:
                    errCode = 1;
                    break;
            }

            AdException error = new AdException(errCode);

            // If "st" was never stored, the default of 0 makes this the current epoch time rather
            // than an elapsed time.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            Logger.d("AD.Loader.MopubRwd", "onError() " + adInfo.mPlacementId + " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(adInfo, error);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            Logger.d("AD.Loader.MopubRwd", "onRewardedVideoStarted: ");
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            Logger.d("AD.Loader.MopubRwd", "onRewardedVideoPlaybackError: ");
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            Logger.d("AD.Loader.MopubRwd", "RewardedAd Clicked: ");
            notifyAdClicked(action);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            Logger.d("AD.Loader.MopubRwd", "RewardedAd Closed: ");
            // A close is always reported as event 3, whether or not a reward was earned.
            notifyAdEvent(3, action, null);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            Logger.d("AD.Loader.MopubRwd", "RewardedAd Completed: reward.isSuccessful = " + reward.isSuccessful());

            // Event 4 is sent only when MoPub marks the reward successful. An unsuccessful
            // completion is only logged.
            if (reward.isSuccessful()) {
                notifyAdEvent(4, action, null);
            }
        }
    }

    /**
     * Separates showing from the readiness check so ShowHandle can test availability before each
     * show.
     */
    public static abstract class RewardedAction {
        public abstract void show();
        public abstract boolean isReady();
    }

    /**
     * The IRewardedAd handed out inside the AdWrapper. getAd returns the action, not a MoPub
     * object.
     */
    public class ShowHandle implements IRewardedAd {
        private boolean shown;
        private RewardedAction action;

        ShowHandle(RewardedAction action) {
            this.action = action;
        }

        @Override
        public Object getAd() {
            return action;
        }

        @Override
        public void show() {
            // An invalid handle only logs a warning. That covers a handle already shown, one with
            // no action, or one whose video is no longer ready.
            if (!isValid()) {
                Logger.w("AD.Loader.MopubRwd", "#show isCalled but it's not valid");
                return;
            }

            action.show();
            // The flag is set after a show attempt, so every later call to isValid returns false
            // and a second show is ignored.
            shown = true;
        }

        @Override
        public boolean isValid() {
            return !shown && null != action && action.isReady();
        }
    }
}
