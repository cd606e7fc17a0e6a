/*
 * Listens to one rewarded-ad showing and turns the ad SDK's callbacks into game events. A reward
 * reports success at once, a close without an earlier reward reports a close, and a failed show
 * reports no fill. ShareMTSdk creates a new instance for each show, so the reward flag covers only
 * that showing. Each close also starts loading the next rewarded ad.
 */
package com.ralvivo.sdk_module_shareit;

import com.ralvivo.sdk_module_core.IGameActivity;
import com.ralvivo.sdk_module_core.advert.AdvertPacket;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;

public class ShareITRewardCB implements IAdShowListener {

    /**
     * Set by onAdRewarded so that the later close does not also report a close.
     */
    private boolean isRewarded = false;
    private ShareMTSdk advert;
    private AdvertPacket request;

    public ShareITRewardCB(ShareMTSdk advert, AdvertPacket request){
        this.advert = advert;
        this.request = request;
    }

    @Override
    public void onAdRewarded(String unitId, String adId) {
        isRewarded = true;
        OnRewardResult(this.advert.ctx,request, true);
    }

    @Override
    public void onAdClicked(String unitId, String adId) {}

    @Override
    public void onAdShowFailed(String unitId, AdException e) {
        // No ad could be shown: the game hears no fill, as when none was ready.
        advert.ctx.OnAdvertRewardNoFill();
    }

    @Override
    public void onAdImpression(String unitId, String adId) {}

    @Override
    public void onAdClosed(String unitId, String adId, boolean rewarded) {
        RewardedAd.loadAd(advert.AdRewardUnitId);

        // if not complete  call this method
        if(!isRewarded) {
            OnRewardResult(this.advert.ctx,request ,false);
        }
    }

    private static  void OnRewardResult(IGameActivity ctx,AdvertPacket request, boolean isOK){
        if(isOK){
            ctx.OnAdvertRewardOk();
        }else{
            ctx.OnAdvertRewardClose();
        }
    }
}
