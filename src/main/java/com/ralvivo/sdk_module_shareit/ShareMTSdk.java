/*
 * Adapts the ad and analytics aggregation SDK to the game's advert, lifecycle and analytics
 * interfaces. SetActivity must run before any advert or splash call, because those report back
 * through ctx. Each rewarded show hands a fresh ShareITRewardCB to the SDK, and that callback
 * later reports reward, close or failure to the same activity. When an interstitial or rewarded
 * request finds no ad ready, a load starts so that a later request can succeed. Level start and
 * end go straight to the SDK's level tracking.
 */
package com.ralvivo.sdk_module_shareit;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ralvivo.sdk_module_core.IContext;
import com.ralvivo.sdk_module_core.IGameActivity;
import com.ralvivo.sdk_module_core.advert.AdvertPacket;
import com.ralvivo.sdk_module_core.advert.IAdvert;
import com.ralvivo.sdk_module_core.analy.AnalyPacket;
import com.ralvivo.sdk_module_core.analy.IAnaly;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.aggregationsdk.SHAREitAggregation;

import java.util.Arrays;

public class ShareMTSdk implements IAdvert, IContext, IAnaly {
    /**
     * Package-visible so that ShareITRewardCB can report results to the game.
     */
    IGameActivity ctx;
    private static String TAG = ShareMTSdk.class.getSimpleName();
    private String AdBannerUnitId = "";
    private String AdInterstitialUnitId = "";
    /**
     * Package-visible so that ShareITRewardCB can reload this unit when an ad closes.
     */
    String AdRewardUnitId = "";


    /**
     * Optional; while it is null, AdvertBannerShow lets the SDK place the banner at the bottom of
     * the screen.
     */
    private ViewGroup bannerContainer;


    public ShareMTSdk(String AdBannerUnitId,String AdInterstitialUnitId,String AdRewardUnitId ) {
        this.AdBannerUnitId = AdBannerUnitId;
        this.AdInterstitialUnitId = AdInterstitialUnitId;
        this.AdRewardUnitId = AdRewardUnitId;

    }

    @Override
    public void OnAppCreate(Application app) {
    }

    @Override
    public void SetActivity(IGameActivity activity) {
        this.ctx = activity;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void OnSplashClose(){
        // Asks for storage permission one second after the splash closes, on the activity's
        // handler; ctx must already be set.
        ctx.GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestPermission();
            }
        },1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //Analy

    public void LogLevelStart(String level) {
        SHAREitAggregation.gameLevelStart(level);
        Log.d(TAG, "LogLevelStart  " + level);
    }

    public void LogLevelEnd(String level) {
        // Every level end is reported with true, since LogLevelEnd takes only the level name.
        SHAREitAggregation.gameLevelEnd(level,true);
        Log.d(TAG, "LogLevelEnd  " + level);
    }

    @Override
    public void AnalyLog(AnalyPacket packet) {

    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    ///advert
    @Override
    public int AdvertEliminateTime(){
        return  90;
    }
    @Override
    public boolean AdvertInterstitialIsReady(AdvertPacket request) {
        // Both readiness checks answer true without asking the SDK; the real check happens in the
        // matching show method, which loads an ad instead (and, for rewards, reports no fill).
        return true;
    }
    @Override
    public boolean AdvertRewardIsReady(AdvertPacket request) {
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void SetBannerContainer(ViewGroup container) {
        this.bannerContainer = container;
    }

    @Override
    public void AdvertBannerShow() {
        Log.d(TAG, "AdvertBannerShow");
        if (bannerContainer != null) {
            BannerAd.showBanner(AdBannerUnitId, this.bannerContainer);
        } else {
            BannerAd.showBanner(AdBannerUnitId, Gravity.BOTTOM);
        }
    }

    @Override
    public void AdvertBannerHide() {
        Log.d(TAG, "AdvertBannerHide");
        BannerAd.hiddenBannerAd();
    }

    //show insert
    @Override
    public void AdvertInterstitialShow(AdvertPacket request) {
        Log.d(TAG, "AdvertInterstitialShow" + "  "  + request.scene );
        // The game is told the interstitial succeeded before showAd runs; when no ad is ready the
        // game gets no callback and only a load starts.
        if(InterstitialAd.isAdReady(AdInterstitialUnitId,request.scene)) {
            ctx.OnAdvertInterstitialOk();
            InterstitialAd.showAd(AdInterstitialUnitId,null);
        }else{
            InterstitialAd.loadAd(AdInterstitialUnitId);
        }
    }

    //show reward

    @Override
    public void AdvertRewardShow(AdvertPacket request) {
        Log.d(TAG, "AdvertRewardShow" + "  "  + request.scene  + " "  + request.subPortal);
        if(RewardedAd.isAdReady(AdRewardUnitId,request.scene,request.subPortal)) {
            RewardedAd.showAd(AdRewardUnitId,new ShareITRewardCB(this,request));
        }else{
            // No fill is reported first, then a load starts so that a later call may find an ad.
            ctx.OnAdvertRewardNoFill();
            RewardedAd.loadAd(AdRewardUnitId);
        }
    }

    @Override
    public void AdvertRewardBadgeCheck(AdvertPacket request) {
        // subPortal must not be null. A list such as "a,b" is split into ["a","b"] and passed with
        // the scene; an empty string uses the scene-only badge call.
        if(request.subPortal.length() > 0){
            String [] rewardID = request.subPortal.split(",");
            Log.d(TAG, "AdvertRewardBadgeCheck" + "  "  + request.scene  + "  " +Arrays.toString(rewardID));
            RewardedAd.showRewardedBadgeView(request.scene,rewardID);
        }else {
            Log.d(TAG, "AdvertRewardBadgeCheck" + "  "  + request.scene  );
            RewardedAd.showRewardedBadgeView(request.scene);
        }

    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    private void RequestPermission() {
        SHAREitAggregation.requestStoragePermissions(ctx.GetCtx());
    }

}
