/*
 * Loads UnityAds banners for AdInfo entries whose prefix starts with "unityadsbanner-320x50".
 * doStartLoad stamps a start time and registers a per-placement BannerListener through
 * UnityAdsHelper. That listener reports the loaded banner view wrapped in a BannerAd, or an error,
 * through the AdLoader notify methods. The loader-level bannerAd and bannerView fields are
 * overwritten on each load and shared by every listener's show and click callbacks.
 */
package shareit.ad.unityads;

import android.text.TextUtils;
import android.view.View;

import com.unity3d.services.banners.IUnityBannerListener;
import com.talnero.ads.base.AdContext;
import com.talnero.ads.base.AdException;
import com.talnero.ads.base.AdInfo;
import com.talnero.ads.base.AdWrapper;
import com.talnero.ads.base.IBannerAd;
import com.talnero.ads.feature.FeaturesManager;
import com.talnero.ads.loader.helper.UnityAdsHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.loader.AdLoader;

/**
 * UnityAds banner Loader
 */
public class UnityAdsBannerLoader extends AdLoader {

    @Override
    public int checkSupport(AdInfo info) {
        // Any other or empty prefix is rejected with 9003 before the source and feature switches
        // are checked.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith("unityadsbanner-320x50")) {
            return 9003;
        }

        // A disabled "unityads" source returns 9019 even when the banner feature itself is
        // allowed.
        if (!isSourceEnabled("unityads")) {
            return 9019;
        }

        if (FeaturesManager.isFeatureForbid("unityadsbanner-320x50")) {
            return 9001;
        }

        return super.checkSupport(info);
    }

    public UnityAdsBannerLoader(AdContext ctx) {
        super(ctx);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        Logger.d("AD.Loader.UnityAdsBanner", "doStartLoad() " + info.mPlacementId);
        info.putExtra("st", System.currentTimeMillis());

        BannerListener bannerListener = new BannerListener(info);
        // The listener holds this request's AdInfo, so load and error callbacks report against the
        // request that registered them.
        UnityAdsHelper.addBannerAdsListener(adContext.getContext(), info.mPlacementId, bannerListener);
    }

    /**
     * Written by whichever listener loaded last. Show and click notifications from any listener
     * use this shared instance's view.
     */
    BannerAd bannerAd;
    private View bannerView;

    public class BannerAd implements IBannerAd {
        View view;
        public BannerAd(View view) {
            this.view = view;
        }

        @Override
        public View getAdView() {
            return view;
        }
    }

    private class BannerListener implements IUnityBannerListener {
        AdInfo adInfo;

        BannerListener(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            Logger.d("AD.Loader.UnityAdsBanner","onUnityBannerLoaded()");
            bannerView = view;
            bannerAd = new BannerAd(bannerView);

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            // The start time is reset after measuring, so a later error on the same AdInfo logs
            // the time since this load rather than since the request.
            adInfo.putExtra("st", System.currentTimeMillis());
            List<AdWrapper> ads = new ArrayList<>();
            // Banners get a fixed wrapper timeout of 3600000L instead of a configured value.
            ads.add(new AdWrapper(adInfo, 3600000L, bannerAd, getAdKey(bannerAd)));
            Logger.d("AD.Loader.UnityAdsBanner", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            notifyAdLoaded(adInfo, ads);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Only the loader's view field is cleared. The existing BannerAd keeps its reference
            // to the old view.
            bannerView = null;
            Logger.d("AD.Loader.UnityAdsBanner", "onUnityBannerUnloaded()");
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            Logger.d("AD.Loader.UnityAdsBanner","onUnityBannerShow()");
            // Impressions and clicks are reported with the banner View as the key object, while
            // the wrapper's key comes from the BannerAd.
            notifyAdImpression(bannerAd.getAdView());
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            Logger.d("AD.Loader.UnityAdsBanner", "onUnityBannerClick()");
            notifyAdClicked(bannerAd.getAdView());
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            Logger.d("AD.Loader.UnityAdsBanner","onUnityBannerHide()");
        }

        @Override
        public void onUnityBannerError(String s) {
            AdException error;
            // A null message still produces an error with code 1, just without text. Every banner
            // error uses code 1.
            if (s == null) {
                error = new AdException(1);
            } else {
                error = new AdException(1, s);
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            adInfo.putExtra("st", System.currentTimeMillis());

            Logger.d("AD.Loader.UnityAdsBanner", "onError() " + adInfo.mPlacementId + " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(adInfo, error);

        }
    }
}
