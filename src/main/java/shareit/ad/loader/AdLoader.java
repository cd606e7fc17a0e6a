/*
 * Subclasses set loaderName, priority and type, implement doStartLoad, and call the notify methods
 * when their network answers. For a type 1 loader, load and loadNext together keep one in-flight
 * ad in loadingAd under lock. Each loaded or failed result then starts the oldest queued ad.
 * Loaders of any other type start every load at once, and pendingAds stays empty for them.
 */
package shareit.ad.loader;

import android.text.TextUtils;

import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdMediation;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.data.CloudConfigManager;
import com.talnero.ads.data.MediationCloudConfig;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base of every network loader. The mediation asks checkSupport (0 means the loader can take
 * the ad), then load; the loader reports its results and the shown ad's impression, click
 * and events here, and they go on to the mediation. A loader of type 1 loads one ad at a time:
 * the others wait in pendingAds.
 */
public abstract class AdLoader {
    private static final String TAG = "AD.Loader";

    protected AdContext adContext;
    /**
     * Empty by default; it prefixes the no-fill log line and every ad key.
     */
    protected String loaderName = "";
    protected int priority;
    protected int type;
    /**
     * Guards loadingAd and pendingAds. doStartLoad is always called after the lock is released, so
     * a slow network start does not hold it.
     */
    protected final Object lock = new Object();
    protected final List<AdInfo> pendingAds = new ArrayList<>();
    private AdInfo loadingAd;

    public AdLoader(AdContext adContext) {
        this.adContext = adContext;
    }

    public int checkSupport(AdInfo adInfo) {
        return 0;
    }

    /** No load limit is set for any placement. */
    protected boolean isRestricted(AdInfo adInfo) {
        return false;
    }

    /** A network runs only with its app key from the cloud config. */
    protected boolean isSourceEnabled(String source) {
        // A missing or empty app key disables the source.
        return !TextUtils.isEmpty(MediationCloudConfig.getAppKeyFromConfig(source));
    }

    protected long getConfigLong(String key, long defaultValue) {
        return CloudConfigManager.getInstance().getLongConfig(key, defaultValue);
    }

    public void load(AdInfo adInfo) {
        synchronized (lock) {
            if (type == 1) {
                // A request that arrives while another is loading is queued, and the first one
                // starts right away.
                if (loadingAd != null) {
                    pendingAds.add(adInfo);
                    return;
                }
                loadingAd = adInfo;
            }
        }
        doStartLoad(adInfo);
    }

    protected abstract void doStartLoad(AdInfo adInfo);

    private void loadNext(AdInfo done) {
        AdInfo next;
        synchronized (lock) {
            // Only the ad that is loading now can advance the queue. For loaders not of type 1,
            // loadingAd stays null, so this returns at once.
            if (done != loadingAd) {
                return;
            }
            // Takes the oldest queued ad first. An empty queue clears loadingAd, so the next load
            // starts directly.
            loadingAd = pendingAds.isEmpty() ? null : pendingAds.remove(0);
            next = loadingAd;
        }
        if (next != null) {
            doStartLoad(next);
        }
    }

    protected void notifyAdLoaded(AdInfo adInfo, List<AdWrapper> ads) {
        // The mediation hears the result before the next queued ad starts.
        AdMediation.onAdLoaded(adInfo, ads);
        loadNext(adInfo);
    }

    protected void notifyAdError(AdInfo adInfo, AdException e) {
        AdMediation.onAdError(adInfo, e);
        loadNext(adInfo);
    }

    protected void onNoFill(AdInfo adInfo) {
        Logger.d(TAG, loaderName + " no fill " + adInfo);
    }

    protected void notifyAdImpression(Object ad) {
        AdMediation.onAdImpression(ad);
    }

    protected void notifyAdClicked(Object ad) {
        AdMediation.onAdClicked(ad);
    }

    protected void notifyAdEvent(int event, Object ad, Map<String, Object> extras) {
        AdMediation.onAdEvent(event, ad);
    }

    /** The key a loaded ad is known by, also the ad id its show listener is given. */
    protected String getAdKey(Object ad) {
        // identityHashCode ties the key to the object instance: loader "x" with hash 0x1a2b gives
        // "x_1a2b".
        return loaderName + "_" + Integer.toHexString(System.identityHashCode(ad));
    }
}
