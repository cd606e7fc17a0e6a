/*
 * Abstract UnityAds loader base that only sets loaderName to "unityads" after calling the AdLoader
 * constructor.
 */
package shareit.ad.unityads;

import com.talnero.ads.base.AdContext;

import shareit.ad.loader.AdLoader;

/**
 * UnityAds base loader
 */
public abstract class UnityAdsBaseLoader extends AdLoader {
    public UnityAdsBaseLoader(AdContext ctx) {
        super(ctx);
        loaderName = "unityads";
    }
}
