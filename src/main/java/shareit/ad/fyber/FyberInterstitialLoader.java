/*
 * Loads fullscreen Fyber interstitials for an AdInfo whose prefix starts with fyberitl and caches
 * each loaded spot in an InterstitialAdWrapper. checkSupport filters the AdInfo. doStartLoad then
 * checks isRestricted again, initializes the SDK with the application context, applies GDPR
 * consent and calls startRequest on the calling thread. startRequest builds a spot with a
 * fullscreen controller, sets the request listener and the events listener, then sends the
 * request. The request listener reports a loaded wrapper or an error, and the events listener
 * forwards impressions, clicks and dismissals for whichever spot raised them.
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
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.AdSettings;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.base.InterstitialAd;
import com.talnero.ads.feature.FeaturesManager;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the spot and controller of the latest request only; earlier loaded spots stay reachable
 * only through their wrappers.
 */
public class FyberInterstitialLoader extends FyberLoader {
    private Context appContext;
    /**
     * 3600000 ms, one hour, passed to every AdWrapper this loader creates.
     */
    private long cacheDuration = 3600 * 1000;
    private InneractiveAdSpot spot;
    private InneractiveFullscreenUnitController fullscreenController;

    public FyberInterstitialLoader(AdContext context) {
        super(context);
        // Overrides the fyber name set by the FyberLoader constructor, which runs first.
        loaderName = "fyberitl";
        // Application context taken once; it is used both for SDK initialization and for showing
        // ads.
        appContext = adContext.getContext().getApplicationContext();
    }

    @Override
    public int checkSupport(AdInfo adInfo) {
        // Same gate order as the banner loader: the fyberitl prefix (9003), Honeycomb (9002), the
        // fyberitl feature switch (9001), isRestricted (1001), then the base class.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith("fyberitl")) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else {
            if (FeaturesManager.isFeatureForbid("fyberitl")) {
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
        // isRestricted is checked here as well as in checkSupport; a restricted AdInfo is reported
        // as error 1001, and no spot is created or destroyed.
        if (isRestricted(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        Logger.d("AD.Loader.FyberItl", "doStartLoad() " + info.mPlacementId);
        // start time, used to log the load duration
        info.putExtra("st", System.currentTimeMillis());
        // Unlike the banner loader, initialization and the request run directly on the thread that
        // called doStartLoad.
        FyberHelper.initialize(appContext);

        InneractiveAdManager.setGdprConsent(AdSettings.getInstance().isGdprConsent());
        startRequest(info);
    }

    private void startRequest(AdInfo adInfo) {
        // Only the latest spot is kept. The previous one is destroyed first, unless it loaded an ad:
        // that spot belongs to its cached wrapper.
        if (spot != null && !spot.isReady()) {
            spot.destroy();
            spot = null;
        }
        // Each request gets a new spot and its own fullscreen controller, which
        // InterstitialAdWrapper.show later reaches again through getSelectedUnitController.
        spot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        spot.addUnitController(fullscreenController);

        InneractiveAdRequest request = new InneractiveAdRequest(adInfo.mPlacementId);
        configureRequest(spot, request);
        // The request listener and the events listener are both set before requestAd sends the
        // request.
        spot.setRequestListener(new InterstitialRequestListener(adInfo, spot));

        bindListeners(fullscreenController);
        spot.requestAd(request);
    }

    private void bindListeners(InneractiveFullscreenUnitController controller) {
        // Each callback carries the spot that raised it, so impressions, clicks and dismissals are
        // reported against that spot even when the field now points at a newer one.
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                notifyAdImpression(inneractiveAdSpot);
                Logger.d("AD.Loader.FyberItl", "InterstitialAd onAdOpened() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                notifyAdClicked(inneractiveAdSpot);
                Logger.d("AD.Loader.FyberItl", "InterstitialAd onAdClicked() " + inneractiveAdSpot.getLocalUniqueId());
            }

            // This callback and the next two only log.
            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberItl", "onAdWillOpenExternalApp() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger.d("AD.Loader.FyberItl", "onAdEnteredErrorState() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberItl", "onAdWillCloseInternalBrowser() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                // Dismissal is forwarded as event 2 with the spot and no extra data; the rewarded
                // loader passes 3 for the same callback.
                notifyAdEvent(2, inneractiveAdSpot, null);
                Logger.d("AD.Loader.FyberItl", "InterstitialAd onAdDismissed() " + inneractiveAdSpot.getLocalUniqueId());
            }
        });
    }

    /**
     * Protected, so a subclass can change the request; here every request gets the same fixed
     * keyword string.
     */
    protected void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {
        request.setKeywords("pop,rock,music");

    }

    public class InterstitialRequestListener implements InneractiveAdSpot.RequestListener {

        AdInfo adInfo;
        InneractiveAdSpot spot;

        public InterstitialRequestListener(AdInfo adInfo, InneractiveAdSpot spot) {
            this.adInfo = adInfo;
            this.spot = spot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.FyberItl", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + cost);
            List<AdWrapper> list = new ArrayList();
            // The wrapper holds the spot passed to the listener's constructor, which is this
            // request's own spot, and the key comes from getAdKey on that spot.
            list.add(new AdWrapper(adInfo, cacheDuration, new InterstitialAdWrapper(spot), getAdKey(spot)));
            notifyAdLoaded(adInfo, list);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // String concatenation turns a null error code into the text null; the error is built
            // with 0, not the banner loader's 1.
            AdException adException = new AdException(0, inneractiveErrorCode + "");
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.FyberItl", "onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + cost);
            notifyAdError(adInfo, adException);
        }
    }

    /**
     * Cached form of a loaded interstitial. getAd hands out the spot, and show works once, after
     * which isValid stays false.
     */
    public class InterstitialAdWrapper implements InterstitialAd {
        private InneractiveAdSpot spot;
        private boolean shown;

        InterstitialAdWrapper(InneractiveAdSpot spot) {
            this.spot = spot;
        }

        @Override
        public Object getAd() {
            return spot;
        }

        @Override
        public void show() {
            if (!isValid()) {
                Logger.w("AD.Loader.FyberItl", "#show isCalled but it's not valid");
                return;
            }
            // Shows through this ad's own spot's controller with the application context.
            ((InneractiveFullscreenUnitController) spot.getSelectedUnitController()).show(appContext);
            shown = true;
        }

        @Override
        public boolean isValid() {
            // For example, a wrapper that has been shown returns false even while spot.isReady is
            // still true, so a second show only logs a warning.
            return !shown && spot != null && spot.isReady();
        }
    }

}
