/*
 * Loads Fyber rewarded video ads for an AdInfo whose prefix starts with fyberrwd and caches each
 * loaded spot in a RewardedAdWrapper. The flow matches the interstitial loader: checkSupport
 * filters, and doStartLoad checks isRestricted again, initializes the SDK, sets GDPR consent and
 * calls startRequest. startRequest creates the spot, sets the request listener, binds events and
 * sends the request. bindListeners also adds a video content controller, whose completion is
 * reported as event 4 for the spot that controller belongs to, while dismissal is reported as
 * event 3.
 */
package shareit.ad.fyber;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.talnero.ads.AdSettings;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.base.IRewardedAd;
import com.talnero.ads.feature.FeaturesManager;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the spot and controller of the latest request only; loaded spots stay reachable through
 * their wrappers.
 */
public class FyberRewardedLoader extends FyberLoader {
    private Context appContext;
    /**
     * 3600000 ms, one hour, given to each AdWrapper.
     */
    private long cacheDuration = 3600 * 1000;
    private InneractiveAdSpot spot;
    private InneractiveFullscreenUnitController fullscreenController;

    public FyberRewardedLoader(AdContext context) {
        super(context);
        // Replaces the fyber name FyberLoader sets, so this loader runs under fyberrwd.
        loaderName = "fyberrwd";
        appContext = adContext.getContext().getApplicationContext();
    }

    @Override
    public int checkSupport(AdInfo adInfo) {
        // Gate order: the fyberrwd prefix (9003), Honeycomb (9002), the feature switch (9001),
        // isRestricted (1001), then the base class. A prefix like fyberrwd-main passes, since only
        // the start is compared.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith("fyberrwd")) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else {
            if (FeaturesManager.isFeatureForbid("fyberrwd")) {
                return 9001;
            }
            if (isRestricted(adInfo)) {
                return 1001;
            }
            return super.checkSupport(adInfo);
        }
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        // Checked again at load time; a restricted AdInfo gets error 1001, and no spot is touched.
        if (isRestricted(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        Logger.d("AD.Loader.FyberRewardedVideo", "doStartLoad() " + info.mPlacementId);
        // start time, used to log the load duration
        info.putExtra("st", System.currentTimeMillis());
        // Runs on the calling thread with the application context, and consent is set before the
        // request.
        FyberHelper.initialize(appContext);

        InneractiveAdManager.setGdprConsent(AdSettings.getInstance().isGdprConsent());
        startRequest(info);
    }

    private void startRequest(AdInfo info) {
        // Only the latest spot is kept. The previous one is destroyed first, unless it loaded an ad:
        // that spot belongs to its cached wrapper.
        if (spot != null && !spot.isReady()) {
            spot.destroy();
            spot = null;
        }
        // A new spot and its own fullscreen controller per request; RewardedAdWrapper.show reaches
        // that controller again through getSelectedUnitController.
        spot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        spot.addUnitController(fullscreenController);

        InneractiveAdRequest request = new InneractiveAdRequest(info.mPlacementId);
        configureRequest(spot, request);
        spot.setRequestListener(new RewardedRequestListener(info, spot));

        // bindListeners must come after spot is assigned above, because it captures the spot field
        // for onCompleted; called earlier, it would capture the previous request's spot.
        bindListeners(fullscreenController);
        spot.requestAd(request);
    }

    /**
     * Sets the fullscreen events listener and adds a video content controller to the same
     * controller, so one call wires every callback for this request.
     */
    private void bindListeners(InneractiveFullscreenUnitController controller) {
        final InneractiveAdSpot controllerSpot = spot;
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                // Impressions and clicks are reported with the spot passed in by the callback.
                notifyAdImpression(inneractiveAdSpot);
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdOpened() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                notifyAdClicked(inneractiveAdSpot);
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdClicked() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdWillOpenExternalApp() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdEnteredErrorState() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdWillCloseInternalBrowser() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                // Dismissal is forwarded as event 3 with the spot and no extra data.
                notifyAdEvent(3, inneractiveAdSpot, null);
                Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdDismissed() " + inneractiveAdSpot.getLocalUniqueId());
            }
        });

        // A new content controller for each request. Only completion is acted on; progress and
        // player errors do nothing.
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        contentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int i, int i2) {

            }

            @Override
            public void onCompleted() {
                // Reports the spot this controller was added to, not a later load's.
                Logger.d("AD.Loader.FyberRewardedVideo", "#onCompleted " + controllerSpot.getLocalUniqueId());
                // video watched to the end
                notifyAdEvent(4, controllerSpot, null);
            }

            @Override
            public void onPlayerError() {

            }
        });
        // The overlay setting is applied before the content controller is added to the fullscreen
        // controller.
        contentController.setOverlayOutside(false);

        controller.addContentController(contentController);
    }

    /**
     * Protected hook that sets nothing here; a subclass can override it to change the request
     * before it is sent.
     */
    protected void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {

    }

    public class RewardedRequestListener implements InneractiveAdSpot.RequestListener {

        AdInfo adInfo;
        InneractiveAdSpot spot;

        public RewardedRequestListener(AdInfo adInfo, InneractiveAdSpot spot) {
            this.adInfo = adInfo;
            this.spot = spot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onAdLoaded() " + adInfo.mPlacementId + ", duration: " + cost);
            List<AdWrapper> list = new ArrayList();
            // Wraps this request's own spot, kept by the listener's constructor, and takes the key
            // from getAdKey on that spot.
            list.add(new AdWrapper(adInfo, cacheDuration, new RewardedAdWrapper(spot), getAdKey(spot)));
            notifyAdLoaded(adInfo, list);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // A null error code becomes the text null through concatenation, and the error is
            // built with 0.
            AdException adException = new AdException(0, inneractiveErrorCode + "");
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.FyberRewardedVideo", "RewardedAd onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + cost);
            notifyAdError(adInfo, adException);
        }
    }

    /**
     * Cached form of a loaded rewarded ad; show works once, and isValid stays false after it.
     */
    public class RewardedAdWrapper implements IRewardedAd {
        private InneractiveAdSpot spot;
        private boolean shown;

        RewardedAdWrapper(InneractiveAdSpot spot) {
            this.spot = spot;
        }

        @Override
        public Object getAd() {
            return spot;
        }

        @Override
        public void show() {
            if (!isValid()) {
                Logger.w("AD.Loader.FyberRewardedVideo", "#show isCalled but it's not valid");
                return;
            }
            // Shows through this ad's own spot's controller with the application context.
            ((InneractiveFullscreenUnitController) spot.getSelectedUnitController()).show(appContext);
            // Set only after show has been handed to the controller, so a wrapper whose show
            // returned early can still be shown later.
            shown = true;
        }

        @Override
        public boolean isValid() {
            // For example, after show sets shown to true, isValid returns false even though
            // spot.isReady may still be true.
            return !shown && spot != null && spot.isReady();
        }
    }

}
