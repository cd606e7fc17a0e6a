/*
 * Loads IMA video ads for placements whose prefix is "imaisv" and turns the view's callbacks into
 * the generic loader notifications. checkSupport filters requests by prefix, API level and
 * restriction before the parent class decides. doStartLoad checks the restriction again and stamps
 * the start time "st" into the AdInfo extras. It then initializes AdMobHelper and, once that
 * succeeds, builds an ImaAdView on the UI thread and loads the ad tag derived from the placement
 * id. Each load gets its own ImaAdListener, which reports success, mapped errors, impressions,
 * clicks, skips and content resume against that request's AdInfo and view.
 */
package shareit.ad.adapter;

import android.os.Build;
import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.AdError.AdErrorCode;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.loader.helper.AdMobHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.ads.utils.PlacementUtils;
import shareit.ad.imaloader.ImaAdView;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkLoader extends ImaBaseLoader {

    /**
     * One instance is created per load, so every callback reports against the AdInfo and view of
     * the request that created it.
     */
    private class ImaAdListener implements ImaAdView.AdListener {
        private ImaAdView adView;
        private AdInfo adInfo;

        public ImaAdListener(AdInfo adInfo, ImaAdView adView) {
            this.adInfo = adInfo;
            this.adView = adView;
        }

        @Override
        public void onAdProgress() {
            // "st" is written in doStartLoad before SDK init, so this duration includes init
            // time; without it, the fallback 0 is used instead.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.Ima", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            // The result list always holds exactly one wrapper, for the single view this listener
            // was created with, keyed by getAdKey on that view.
            List<AdWrapper> resultList = new ArrayList<>();
            resultList.add(new AdWrapper(adInfo, 3600000, adView, getAdKey(adView)));
            notifyAdLoaded(adInfo, resultList);
        }

        @Override
        public void onAdError(AdErrorEvent event) {
            // A null event gets number 1 instead of being dereferenced; otherwise the number is
            // read from the event's error code.
            int errorNumber;
            if(event == null) {
                errorNumber = 1;
            }else {
                errorNumber = event.getError().getErrorCode().getErrorNumber();
            }

            // Map the IMA error number to a loader error code; unmatched numbers keep code 1
            int errorCode = 1;
            // Example: a failed network request has ADS_REQUEST_NETWORK_ERROR's number, so
            // errorCode becomes 1000, while any of the seven VAST timeout, redirect, mismatch or
            // asset errors gives 9112.
            if (errorNumber == AdErrorCode.INTERNAL_ERROR.getErrorNumber()) {
                errorCode = 2001;
            } else if (errorNumber == AdErrorCode.ADS_REQUEST_NETWORK_ERROR.getErrorNumber()) {
                errorCode = 1000;
            } else if (errorNumber == AdErrorCode.VAST_EMPTY_RESPONSE.getErrorNumber()) {
                errorCode = 1001;
            } else if (errorNumber == AdErrorCode.INVALID_ARGUMENTS.getErrorNumber()
                    || errorNumber == AdErrorCode.UNKNOWN_AD_RESPONSE.getErrorNumber()) {
                errorCode = 1003;
            } else if (errorNumber == AdErrorCode.VAST_TRAFFICKING_ERROR.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_LOAD_TIMEOUT.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_TOO_MANY_REDIRECTS.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_MEDIA_LOAD_TIMEOUT.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_LINEAR_ASSET_MISMATCH.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_NONLINEAR_ASSET_MISMATCH.getErrorNumber()
                    || errorNumber == AdErrorCode.VAST_ASSET_NOT_FOUND.getErrorNumber()) {
                errorCode = 9112;
            }
            // Only the mapped code travels on in the exception; the raw IMA error number is used
            // only inside this method.
            AdException exception = new AdException(errorCode);
            // The duration is measured from the "st" extra, the same way as in onAdProgress, so it
            // covers SDK initialization as well as loading.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            Logger.d("AD.Loader.Ima", "onError() " + adInfo.mPlacementId + " error: " + exception.getMessage()
                    + ", duration: " + duration);
            // The error is reported against this request's AdInfo, so it is tied to the load that
            // produced it.
            notifyAdError(adInfo, exception);
        }

        @Override
        public void onAdStarted() {
            // The start of ad playback is what gets counted as the impression for this view.
            notifyAdImpression(adView);
        }

        @Override
        public void onContentResume() {
            // Content resume is forwarded as event 5 for this view, with null as the third
            // argument.
            notifyAdEvent(5, adView, null);
        }

        @Override
        public void onAdClicked() {
            Logger.d("AD.Loader.Ima", "onAdClicked()");
            notifyAdClicked(adView);
        }

        @Override
        public void onAdSkipped() {
            Logger.d("AD.Loader.Ima", "onAdSkipped()");
            // A skip is forwarded as event 6 for this view, with null as the third argument.
            notifyAdEvent(6, adView, null);
        }
    }

    public ImaSdkLoader(AdContext context) {
        super(context);
    }

    @Override
    public int checkSupport(AdInfo adInfo) {
        // The checks run in a fixed order: prefix (9003), then API level (9002), then restriction
        // (1001). The parent decides only when all three pass. A null adInfo short-circuits to
        // 9003 before any field is read.
        if(adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.equals("imaisv")) {
            return 9003;
        }
        // JELLY_BEAN is API level 16, so older devices get 9002.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            return 9002;
        }
        if(isRestricted(adInfo)) {
            return 1001;
        }
        return super.checkSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        // The limit is checked again at load time, so a load started after checkSupport still respects
        // it and reports 1001 instead of loading.
        if(isRestricted(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        Logger.d("AD.Loader.Ima", "doStartLoad...");
        // The start time is written before initialization, so the listener's logged durations
        // include the time AdMobHelper takes to initialize.
        info.putExtra("st", System.currentTimeMillis());
        // Initialization is asynchronous and reports back through this listener. It receives the
        // application context, while the view later uses adContext.getAppContext().
        AdMobHelper.initialize(adContext.getAppContext().getApplicationContext(), new AdMobHelper.InitListener() {
            @Override
            public void onInitFinished() {
                Logger.d("AD.Loader.Ima", info.mPlacementId + "#doStartLoad onInitFinished");
                // Android views must be created and used on the main thread, so the view is built
                // and loaded inside a UI task rather than directly in onInitFinished.
                TaskHelper.exec(new TaskHelper.UITask() {
                    @Override
                    public void callback(Exception exception) {
                        Logger.i("AD.Loader.Ima", "doStartLoad() start in UI");
                        // This timer measures only the work done inside the UI task, not the
                        // initialization.
                        long startExecTime = System.currentTimeMillis();
                        ImaAdView adView = new ImaAdView(adContext.getAppContext());
                        // The listener is attached before loadAd so that an early load or error
                        // callback is not missed.
                        adView.setAdListener(new ImaAdListener(info, adView));
                        // The placement id is turned into an IMA ad tag by PlacementUtils before
                        // loading.
                        adView.loadAd(PlacementUtils.toAdTag(info.mPlacementId));
                        Logger.i("AD.Loader.Ima", "doStartLoad()...end UI time = "
                                + (System.currentTimeMillis() - startExecTime));
                    }
                });
            }

            @Override
            public void onInitFailed(String s) {
                // When initialization fails, no view is created and the request is reported as
                // error 1006.
                Logger.d("AD.Loader.Ima", info.mPlacementId + "#doStartLoad onInitFailed " + s);
                notifyAdError(info, new AdException(1006));
            }
        });
    }
}
