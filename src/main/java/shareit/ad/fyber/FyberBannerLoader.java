/*
 * Loads Fyber banners for an AdInfo whose prefix starts with fyberbanner-320x50 and hands each one
 * to the AdLoader base as a wrapped FrameLayout. checkSupport filters the AdInfo by prefix,
 * Android version, a feature switch and isRestricted before deferring to the base class.
 * doStartLoad posts a UI task that initializes the SDK, applies GDPR consent and calls
 * startRequest, which creates a spot with a view controller and a request listener. On success the
 * listener builds a FrameLayout and BannerContainer, binds the SDK banner into it through
 * bindBannerView and reports one AdWrapper. Impressions and clicks are then reported against that
 * banner's own layout.
 */
package shareit.ad.fyber;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.AdSettings;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.base.IBannerAd;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.feature.FeaturesManager;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.loader.AdLoader;

/**
 * Fields hold only the latest request's spot and controller and the latest loaded banner's layout
 * and container; each new request or success overwrites them.
 */
public class FyberBannerLoader extends AdLoader {
    private FrameLayout bannerLayout;
    private BannerContainer bannerContainer;
    /**
     * Spot of the latest request; startRequest checks isReady on it before replacing it, and
     * bindBannerView takes its selected controller.
     */
    private InneractiveAdSpot spot;
    /**
     * Controller added to the latest spot; bindBannerView does not read this field but gets a
     * controller through spot.getSelectedUnitController and casts it to this type.
     */
    private InneractiveAdViewUnitController unitController;

    public FyberBannerLoader(AdContext context) {
        super(context);
    }

    @Override
    public int checkSupport(AdInfo adInfo) {
        // Checks run in order and the first failure wins. A null AdInfo, an empty prefix or one
        // not starting with fyberbanner-320x50 gives 9003 before anything else is looked at; a
        // prefix such as fyberbanner-320x50-home passes, since only the start is compared.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith("fyberbanner-320x50")) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else {
            // A forbidden feature switch gives 9001 and is checked before isRestricted's 1001; the
            // base class decides only when all of these pass.
            if (FeaturesManager.isFeatureForbid("fyberbanner-320x50")) {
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
        Logger.d("AD.Loader.FyberBanner", "doStartLoad() " + info.mPlacementId);
        // start time, used to log the load duration
        info.putExtra("st", System.currentTimeMillis());
        // The SDK work runs inside a TaskHelper UI task. The Exception argument of callback is not
        // looked at, so initialization, consent and the request run in that order whenever the
        // callback fires.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                FyberHelper.initialize(adContext.getContext().getApplicationContext());
                // Consent is set before startRequest, so the request goes out with the current
                // setting.
                InneractiveAdManager.setGdprConsent(AdSettings.getInstance().isGdprConsent());
                startRequest(info);
            }
        });
    }

    private void startRequest(AdInfo adInfo) {
        // Only the latest spot is kept. A previous one is destroyed before the new one is created,
        // unless it loaded a banner: that spot belongs to its cached or shown banner.
        if (spot != null && !spot.isReady()) {
            spot.destroy();
            spot = null;
        }
        // Each request gets a new spot and its own view controller, and the controller is attached
        // before the request is sent.
        spot = InneractiveAdSpotManager.get().createSpot();
        unitController = new InneractiveAdViewUnitController();
        spot.addUnitController(unitController);

        InneractiveAdRequest request = new InneractiveAdRequest(adInfo.mPlacementId);
        // configureRequest adds nothing to the request here.
        configureRequest(spot, request);
        // The listener keeps this request's AdInfo, so a late callback still reports against the
        // AdInfo that started it, even after another request has replaced the spot field.
        spot.setRequestListener(new BannerRequestListener(adInfo, spot));
        spot.requestAd(request);
    }

    private void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {

    }

    /**
     * Receives the outcome of one ad request and turns it into notifyAdLoaded or notifyAdError on
     * the base class.
     */
    public class BannerRequestListener implements InneractiveAdSpot.RequestListener {

        AdInfo adInfo;
        InneractiveAdSpot spot;

        public BannerRequestListener(AdInfo adInfo, InneractiveAdSpot spot) {
            this.adInfo = adInfo;
            this.spot = spot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveSuccessfulAdRequest() " + inneractiveAdSpot);
            // The layout and container are built only on success and overwrite the fields. The
            // event listener keeps the container of its own request.
            bannerLayout = new FrameLayout(adContext.getContext());
            bannerContainer = new BannerContainer(bannerLayout);
            // bindBannerView must run after both fields are set, because it captures the container
            // and binds the layout from them.
            bindBannerView();
            // Load time in ms since the st extra set in doStartLoad; for example, st 1000 and now
            // 1450 give 450. A missing st defaults to 0, so cost would then be the full current
            // time.
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            List<AdWrapper> list = new ArrayList();
            // The wrapper gets 3600000 ms (one hour) as its second argument, the same value the
            // fullscreen loaders keep in cacheDuration, and a key from getAdKey on the container.
            list.add(new AdWrapper(adInfo, 3600000, bannerContainer, getAdKey(bannerContainer)));
            Logger.d("AD.Loader.FyberBanner", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + cost);
            notifyAdLoaded(adInfo, list);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveFailedAdRequest() " + inneractiveAdSpot + " inneractiveErrorCode = " + inneractiveErrorCode);
            // A null error code gives AdException(1) with no message; otherwise the code's
            // toString becomes the message.
            AdException adException = inneractiveErrorCode == null ? new AdException(1) : new AdException(1, inneractiveErrorCode.toString());
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.FyberBanner", "onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + cost);
            notifyAdError(adInfo, adException);
        }
    }

    /**
     * Sets event listeners on the controller selected on the current spot and binds its banner
     * into bannerLayout. It relies on both fields from the latest success.
     */
    private void bindBannerView() {
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
        // Final local captured by the anonymous listener below.
        final BannerContainer container = bannerContainer;
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdImpression() " + inneractiveAdSpot);
                // Reports this banner's own view, also after a later load has replaced the field.
                notifyAdImpression(container.getAdView());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdClicked() " + inneractiveAdSpot);
                notifyAdClicked(container.getAdView());
            }

            // This callback and the ones after it only log; they report nothing to the base class.
            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdWillOpenExternalApp() " + inneractiveAdSpot);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdWillCloseInternalBrowser() " + inneractiveAdSpot);

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger.d("AD.Loader.FyberBanner", "onAdEnteredErrorState() " + inneractiveAdSpot);
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdExpanded() " + inneractiveAdSpot);
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdResized() " + inneractiveAdSpot);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                Logger.d("AD.Loader.FyberBanner", "onAdCollapsed() " + inneractiveAdSpot);
            }
        });
        // The layout receives the banner only after the events listener is in place.
        controller.bindView(bannerLayout);
    }

    /**
     * Gives the base class the FrameLayout the banner was bound into; the same layout is what
     * impressions and clicks report.
     */
    public class BannerContainer implements IBannerAd {
        FrameLayout view;

        public BannerContainer(FrameLayout view) {
            this.view = view;
        }

        @Override
        public View getAdView() {
            return view;
        }
    }
}
