/*
 * Hosts Google IMA ads inside this RelativeLayout. The constructor builds a loader that draws into
 * the view, with ad-break auto-play turned off. setAdListener hooks the loader and, later, the
 * loaded AdsManager to an AdListener, and loadAd sends the request. Call setAdListener first,
 * because the manager is only stored by the loaded listener it adds. Content-pause and
 * content-resume events toggle contentPaused, which the progress wrapper, pauseAd, resumeAd and
 * getIsAdDisplayed all read, while window attachment decides whether activity lifecycle events
 * reach the ad.
 */
package shareit.ad.imaloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.talnero.ads.AdSettings;
import com.talnero.ads.ContextUtils;
import com.talnero.common.appertizers.Logger;

public class ImaAdView extends RelativeLayout {
    private final static String TAG = "AD.Loader.ImaView";
    /**
     * Created once in the constructor and reused by every loadAd call; each setAdListener call
     * adds another error listener and another loaded listener to it rather than replacing earlier
     * ones.
     */
    private AdsLoader adsLoader;
    /**
     * Null until the loaded listener stores it, and null again after ALL_ADS_COMPLETED destroys
     * it, so the event handler, pauseAd and resumeAd check it before each use.
     */
    private AdsManager adsManager;
    private ContentProgressProvider contentProgressProvider;
    /**
     * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED, that is while an ad holds
     * the content; pauseAd and resumeAd do nothing while it is false.
     */
    private boolean contentPaused;
    /**
     * Registered on the application while the view is attached to a window, so these fire on resume
     * and pause of every activity, not only the one hosting this view.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumeAd();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pauseAd();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Host callbacks, invoked from AdEventHandler and AdErrorHandler; both handlers skip the call
     * when they were given a null listener.
     */
    public interface AdListener {
        void onContentResume();

        void onAdStarted();
        void onAdProgress();

        void onAdClicked();
        void onAdSkipped();

        void onAdError(AdErrorEvent adErrorEvent);
    }

    private ImaSdkFactory sdkFactory;
    public ImaAdView(Context context) {
        super(context);
        sdkFactory = ImaSdkFactory.getInstance();
        AdDisplayContainer adDisplayContainer =
                sdkFactory.createAdDisplayContainer();
        // Ads are drawn as children of this view, so it is the surface the SDK renders into.
        adDisplayContainer.setAdContainer(this);
        ImaSdkSettings imaSdkSettings = sdkFactory.createImaSdkSettings();
        imaSdkSettings.setAutoPlayAdBreaks(false);
        adsLoader = sdkFactory.createAdsLoader(getContext(), imaSdkSettings, adDisplayContainer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an Application can register activity lifecycle callbacks, so for any other
        // application context no pause or resume is forwarded to the ad.
        if (ContextUtils.getAplContext() instanceof Application) {
            ((Application) ContextUtils.getAplContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same callbacks object, so once the view leaves the window, activity pauses
        // and resumes stop reaching the ad.
        if (ContextUtils.getAplContext() instanceof Application) {
            ((Application) ContextUtils.getAplContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Calling this twice adds a second set of handlers, so every error and event would reach the
     * listener twice. The loaded listener gives the manager its own error and event handlers bound
     * to the same listener before init(); the LOADED event that follows makes AdEventHandler call
     * start().
     */
    public void setAdListener(AdListener listener) {
        Logger.d(TAG, "setAdListener()");
        adsLoader.addAdErrorListener(new AdErrorHandler(listener));
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {
                Logger.d(TAG, "onAdsManagerLoaded");
                adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(new AdErrorHandler(listener));
                adsManager.addAdEventListener(new AdEventHandler(listener));
                adsManager.init();
            }
        });
    }

    public void loadAd(String adTagUrl) {
        // Without consent, request non-personalized ads
        if (!AdSettings.getInstance().isGdprConsent()) {
            // Example: "...?iu=x&npa=0" becomes "...?iu=x&npa=1", "...?npa=0&iu=x" becomes
            // "...?npa=1&iu=x", and "...?iu=x" becomes "...?iu=x&npa=1". A URL with no query
            // string still gets "&npa=1" appended.
            if (!adTagUrl.contains("&npa=1")) {
                if (adTagUrl.contains("&npa=0") || adTagUrl.contains("?npa=0")) {
                    adTagUrl = adTagUrl.replace("&npa=0", "&npa=1").replace("?npa=0", "?npa=1");
                } else {
                    adTagUrl = adTagUrl + "&npa=1";
                }
            }
        }
        Logger.d(TAG, "loadAd() adTagUrl = " + adTagUrl);
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        // Reads the fields on every call, so setContentProgressProvider may come before or after
        // loadAd. While an ad holds content paused or no provider is set, the SDK sees
        // VIDEO_TIME_NOT_READY.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (contentPaused || contentProgressProvider == null) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return contentProgressProvider.getContentProgress();
            }
        });
        // The result arrives asynchronously, either as a manager through the loaded listener or as
        // an error through AdErrorHandler.
        adsLoader.requestAds(request);
    }

    /**
     * A new instance is made for each loaded manager, so bufferingStarted and adProgressing start
     * out false for every load.
     */
    private class AdEventHandler implements AdEvent.AdEventListener {
        AdListener listener;
        private boolean bufferingStarted;
        private boolean adProgressing;

        public AdEventHandler(AdListener listener) {
            this.listener = listener;
        }

        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    // The manager is ready, so playback is started here.
                    if (adsManager != null) {
                        adsManager.start();
                    }
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    contentPaused = true;
                    break;
                case CONTENT_RESUME_REQUESTED:
                    contentPaused = false;
                    Logger.d(TAG, "onAdEvent() CONTENT_RESUME_REQUESTED");
                    // After ALL_ADS_COMPLETED has cleared the manager, later content-resume events
                    // no longer notify the host.
                    if (listener != null && adsManager != null) {
                        listener.onContentResume();
                    }
                    break;
                case ALL_ADS_COMPLETED:
                    Logger.d(TAG, "onAdEvent() ALL_ADS_COMPLETED");
                    if (adsManager != null) {
                        // Destroying and dropping the manager turns pauseAd and resumeAd into
                        // no-ops until the next load delivers a new one.
                        adsManager.destroy();
                        adsManager = null;
                    }
                    break;
                case AD_BUFFERING:
                    bufferingStarted = true;
                    break;
                case AD_PROGRESS:
                    // Fires at most once per handler, on the first AD_PROGRESS after an
                    // AD_BUFFERING, because adProgressing is never reset. Example: BUFFERING,
                    // PROGRESS, PROGRESS pauses the ad and calls onAdProgress on the first
                    // PROGRESS only; a PROGRESS with no earlier BUFFERING does nothing.
                    if (bufferingStarted && !adProgressing) {
                        bufferingStarted = false;
                        adProgressing = true;
                        if (adsManager != null) {
                            // Nothing else in the handler resumes the ad, and resumeAd is the only
                            // resume path in this class.
                            adsManager.pause();
                        }
                        if (listener != null) {
                            listener.onAdProgress();
                        }
                    }
                    break;
                case STARTED:
                    // onAdStarted is reported only when the buffering-then-progress sequence has
                    // already set adProgressing before STARTED arrives.
                    if (adProgressing && listener != null) {
                        listener.onAdStarted();
                    }
                    break;
                case CLICKED:
                    Logger.d(TAG, "onAdEvent() CLICKED");
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    break;
                case SKIPPED:
                    Logger.d(TAG, "onAdEvent() SKIPPED");
                    if (listener != null) {
                        listener.onAdSkipped();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One instance serves the loader and one more serves each loaded manager; each logs the error
     * code and message, then forwards the event.
     */
    private class AdErrorHandler implements com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener {
        AdListener listener;
        public AdErrorHandler(AdListener listener) {
            this.listener = listener;
        }
        public void onAdError(AdErrorEvent adErrorEvent) {
            Logger.d(TAG, "onAdError() adErrorCode = " + adErrorEvent.getError().getErrorCodeNumber() + " adErrorEvent = " + adErrorEvent.getError().getMessage());
            if (listener != null) {
                listener.onAdError(adErrorEvent);
            }
        }
    }
    /**
     * Runs on every activity resume while the view is attached. The guards need a live manager, an
     * ad holding the content and a parent view, so resumes at other times do nothing.
     */
    private void resumeAd() {
        if (adsManager == null) {
            return;
        }
        if (!contentPaused) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        Logger.d(TAG, "onResume()");
        adsManager.resume();
    }

    /**
     * Counterpart of resumeAd, driven by every activity pause and guarded by the same three
     * conditions.
     */
    private void pauseAd() {
        if (adsManager == null) {
            return;
        }
        if (!contentPaused) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        Logger.d(TAG, "onPause()");
        adsManager.pause();
    }

    /**
     * Returns contentPaused, so it is true from the content-pause request until the content-resume
     * request.
     */
    public boolean getIsAdDisplayed () {
        return contentPaused;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }
}
