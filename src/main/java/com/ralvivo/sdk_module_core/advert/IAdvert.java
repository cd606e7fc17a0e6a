/*
 * Contract the game uses to drive rewarded, interstitial and banner ads: an implementation answers
 * readiness checks and shows ads for an AdvertPacket request.
 */
package com.ralvivo.sdk_module_core.advert;

public interface IAdvert {
    public abstract boolean AdvertRewardIsReady(AdvertPacket packet);

    //show reward advert
    public abstract void AdvertRewardShow(AdvertPacket packet);

    //show badge if reward notify
    public abstract void AdvertRewardBadgeCheck(AdvertPacket packet);

    /**
     * Takes no packet, unlike the reward and interstitial calls.
     */
    public abstract int AdvertEliminateTime();

    // interstitial
    public abstract boolean AdvertInterstitialIsReady(AdvertPacket packet);

    public abstract void AdvertInterstitialShow(AdvertPacket packet);

    // bannerAd
    public abstract void AdvertBannerShow();

    public abstract void AdvertBannerHide();

}
