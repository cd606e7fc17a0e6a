/*
 * Declares the callbacks for one shown ad, each given its unit id. The close callback reports
 * whether a reward was earned, and a failed show carries an AdException.
 */
package com.talnero.ads.ad;

import com.talnero.ads.base.AdException;

/**
 * What happens to an ad once it is shown.
 */
public interface IAdShowListener {
    void onAdImpression(String unitId, String adId);

    void onAdClicked(String unitId, String adId);

    void onAdRewarded(String unitId, String adId);

    void onAdClosed(String unitId, String adId, boolean rewarded);

    void onAdShowFailed(String unitId, AdException e);
}
