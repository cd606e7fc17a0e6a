/*
 * Loads, caches and shows ads per unit id. load reads the unit's layer JSON and hands each
 * supported entry to the loader for its prefix; each loader is built once and then reused. Loaders
 * answer through onAdLoaded, which files the wrappers in the unit's cache sorted by their position
 * in the layer. show takes the first valid cached interstitial out of the cache and tracks it in
 * showing until a close event, passing its impression, click and reward on to its listener. The
 * banner fields remember the last request, so a banner that loads later is attached at that point.
 * init must run before the first load, because loaders are built on its Application.
 */
package com.talnero.ads.base;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.data.MediationCloudConfig;
import com.talnero.common.appertizers.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import shareit.ad.adapter.ImaSdkLoader;
import shareit.ad.fyber.FyberBannerLoader;
import shareit.ad.fyber.FyberInterstitialLoader;
import shareit.ad.fyber.FyberRewardedLoader;
import shareit.ad.loader.AdLoader;
import shareit.ad.mopub.MopubRewardedLoader;
import shareit.ad.unityads.UnityAdsBannerLoader;

/**
 * The mediation. For a unit id the layer config gives the ads to load, each with its network
 * prefix and placement; the loader of that prefix takes those it supports. What loads is cached
 * for its time, in layer order, and shown through its wrapper; the shown ad's impression, click,
 * reward and close reach its show listener. Loaders call back on the main thread.
 */
public class AdMediation {
    private static final String TAG = "AD.Mediation";

    private static Application app;
    /**
     * One loader per prefix, built on first use by loaderFor and kept until the next init.
     */
    private static final Map<String, AdLoader> loaders = new HashMap<>();
    /**
     * For each unit id, the loaded ads in layer order. peek drops invalid ads as it scans, and
     * show and attachBanner remove the ad they use.
     */
    private static final Map<String, List<AdWrapper>> cache = new HashMap<>();
    /**
     * Ads currently on screen, each with its listener, looked up by the ad object the loader
     * reports. An entry leaves the list on event 2 or 3.
     */
    private static final List<Showing> showing = new ArrayList<>();

    /**
     * The unit a banner was last asked for, cleared by hideBanner. onAdLoaded attaches a newly
     * loaded banner only while this is set.
     */
    private static String bannerUnit;
    private static ViewGroup bannerContainer;
    private static int bannerGravity;
    /**
     * The banner ad taken out of the cache. It is kept after hideBanner so the next showBanner can
     * reuse it while it stays valid.
     */
    private static AdWrapper banner;

    /**
     * Pairs a shown ad with its listener and records whether event 4 has arrived, so the close can
     * report it.
     */
    private static class Showing {
        final AdWrapper wrapper;
        final IAdShowListener listener;
        boolean rewarded;

        Showing(AdWrapper wrapper, IAdShowListener listener) {
            this.wrapper = wrapper;
            this.listener = listener;
        }
    }

    /** Starts the mediation afresh. */
    public static void init(Application application) {
        app = application;
        loaders.clear();
        cache.clear();
        showing.clear();
        bannerUnit = null;
        // bannerContainer and bannerGravity keep their old values; showBanner sets both again
        // before they are read.
        banner = null;
    }

    private static AdLoader loaderFor(String prefix) {
        AdLoader loader = loaders.get(prefix);
        if (loader == null) {
            AdContext context = new AdContext(app);
            // Every loader receives an AdContext built on the Application given to init.
            switch (prefix) {
                case "imaisv": loader = new ImaSdkLoader(context); break;
                case "fyberbanner-320x50": loader = new FyberBannerLoader(context); break;
                case "fyberitl": loader = new FyberInterstitialLoader(context); break;
                case "fyberrwd": loader = new FyberRewardedLoader(context); break;
                case "mopubrwd": loader = new MopubRewardedLoader(context); break;
                case "unityadsbanner-320x50": loader = new UnityAdsBannerLoader(context); break;
                // An unknown prefix returns null and is not stored, so each load looks it up again
                // and logs code 9003 for it.
                default: return null;
            }
            loaders.put(prefix, loader);
        }
        return loader;
    }

    /** Loads every ad of the unit's layer; a unit without a layer loads nothing. */
    public static void load(String unitId) {
        String layer = MediationCloudConfig.getLayerConfig(unitId);
        // A null or empty layer loads nothing. Otherwise the layer must hold an "ads" array, or
        // the JSONException is logged. An entry that is not an object stops the loop there, after
        // the entries before it have already gone to their loaders.
        if (TextUtils.isEmpty(layer)) {
            Logger.d(TAG, "no layer for " + unitId);
            return;
        }
        try {
            JSONObject layerJson = new JSONObject(layer);
            JSONArray ads = layerJson.getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                // A missing prefix or placement_id becomes an empty string through optString.
                // layer_sid is read once from the layer, so every entry shares it.
                AdInfo info = new AdInfo(unitId, ad.optString("prefix"), ad.optString("placement_id"), layerJson.optString("layer_sid"));
                // The entry's index in the ads array is the order that onAdLoaded sorts by, so
                // earlier entries come first in the cache.
                info.putExtra("order", i);
                AdLoader loader = loaderFor(info.mPrefix);
                // Having no loader for the prefix counts as code 9003; otherwise the loader's
                // checkSupport decides. Any non-zero code skips just this entry.
                int code = loader == null ? 9003 : loader.checkSupport(info);
                if (code != 0) {
                    Logger.d(TAG, "not loaded " + info + " code = " + code);
                    continue;
                }
                loader.load(info);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "bad layer for " + unitId, e);
        }
    }

    public static void onAdLoaded(AdInfo info, List<AdWrapper> ads) {
        Logger.d(TAG, "loaded " + info);
        List<AdWrapper> list = cache.get(info.mUnitId);
        // The unit's list is created on the first load that succeeds for it.
        if (list == null) {
            list = new ArrayList<>();
            cache.put(info.mUnitId, list);
        }
        // a new load of a placement replaces its cached ads: its SDK reports for the newest one
        list.removeIf(cached -> cached.getAdInfo().mPrefix.equals(info.mPrefix) && cached.getAdInfo().mPlacementId.equals(info.mPlacementId));
        for (AdWrapper ad : ads) {
            int i = 0;
            // Inserts after every cached ad whose order is equal or smaller, so the list keeps
            // layer order and ads from one load keep their own sequence. With orders 0 and 2
            // cached, an ad of order 1 goes between them, and a second ad of order 1 goes after
            // the first.
            while (i < list.size() && list.get(i).getAdInfo().getLongExtra("order", 0) <= info.getLongExtra("order", 0)) {
                i++;
            }
            list.add(i, ad);
        }
        // A banner was asked for this unit while none was ready, so one is attached now. peek
        // takes the first valid ad in layer order, which may be an earlier one than the ad that
        // just loaded.
        if (info.mUnitId.equals(bannerUnit) && banner == null) {
            banner = peek(bannerUnit);
            attachBanner();
        }
    }

    public static void onAdError(AdInfo info, AdException e) {
        // A failed load is only logged; the unit keeps whatever it already had cached.
        Logger.d(TAG, "failed " + info + " code = " + e.getCode() + " " + e.getMessage());
    }

    public static boolean isReady(String unitId) {
        // Through peek, this also removes the invalid ads in front of the first valid one.
        return peek(unitId) != null;
    }

    /** The first valid ad of the unit in layer order; expired and spent ones are dropped. */
    private static AdWrapper peek(String unitId) {
        List<AdWrapper> list = cache.get(unitId);
        if (list != null) {
            // Scans from the front and removes each invalid ad until a valid one turns up; the ads
            // behind that one are not checked.
            for (Iterator<AdWrapper> it = list.iterator(); it.hasNext(); ) {
                AdWrapper ad = it.next();
                if (ad.isValid()) {
                    return ad;
                }
                it.remove();
            }
        }
        return null;
    }

    public static void show(String unitId, IAdShowListener listener) {
        AdWrapper ad = peek(unitId);
        // Only a first valid ad whose object is an InterstitialAd is shown. Any other first ad, or
        // none, counts as nothing ready, and the listener gets code 1001.
        if (ad == null || !(ad.getAd() instanceof InterstitialAd)) {
            Logger.d(TAG, "nothing to show for " + unitId);
            if (listener != null) {
                listener.onAdShowFailed(unitId, new AdException(1001, "no ad ready"));
            }
            return;
        }
        // The list exists, since peek just found an ad in it. The ad leaves the cache before it is
        // shown, so a second show cannot take it again; it stays in showing to receive its events.
        cache.get(unitId).remove(ad);
        showing.add(new Showing(ad, listener));
        ((InterstitialAd) ad.getAd()).show();
    }

    private static Showing showingOf(Object ad) {
        for (Showing s : showing) {
            // The search is linear and matches through isFor. Events for ads that were never
            // passed through show, such as a banner's, find nothing here.
            if (s.wrapper.isFor(ad)) {
                return s;
            }
        }
        return null;
    }

    public static void onAdImpression(Object ad) {
        Showing s = showingOf(ad);
        Logger.d(TAG, "impression " + ad);
        // Without a showing entry or a listener, the impression is only logged.
        if (s != null && s.listener != null) {
            s.listener.onAdImpression(s.wrapper.getAdInfo().mUnitId, s.wrapper.getKey());
        }
    }

    public static void onAdClicked(Object ad) {
        Showing s = showingOf(ad);
        Logger.d(TAG, "click " + ad);
        if (s != null && s.listener != null) {
            s.listener.onAdClicked(s.wrapper.getAdInfo().mUnitId, s.wrapper.getKey());
        }
    }

    /** Event 4: the user earned the reward; 2 and 3: the ad closed. */
    public static void onAdEvent(int event, Object ad) {
        Showing s = showingOf(ad);
        Logger.d(TAG, "event " + event + " " + ad);
        // An event for an ad that is not being shown goes no further than the log.
        if (s == null) {
            return;
        }
        String unitId = s.wrapper.getAdInfo().mUnitId;
        // rewarded stays on the entry, so the close reports true only if event 4 came before it.
        // Any other event number is only logged.
        if (event == 4) {
            s.rewarded = true;
            if (s.listener != null) {
                s.listener.onAdRewarded(unitId, s.wrapper.getKey());
            }
        } else if (event == 2 || event == 3) {
            // Removed before the listener is called, so a listener that shows the next ad finds
            // this one already gone from showing.
            showing.remove(s);
            if (s.listener != null) {
                s.listener.onAdClosed(unitId, s.wrapper.getKey(), s.rewarded);
            }
        }
    }

    /**
     * Shows the unit's banner in the container, or docked by gravity in the current activity when
     * there is none; with no banner ready it loads one and shows it once loaded.
     */
    public static void showBanner(String unitId, ViewGroup container, int gravity) {
        // hideBanner detaches any banner on screen and clears bannerUnit, which the next lines
        // then set for the new request.
        hideBanner();
        bannerUnit = unitId;
        bannerContainer = container;
        bannerGravity = gravity;
        // The kept banner is reused only while it is valid and belongs to the same unit. Otherwise
        // the unit's first valid cached ad is taken; if there is none, the unit is loaded and
        // onAdLoaded attaches the banner once it arrives.
        if (banner == null || !banner.isValid() || !unitId.equals(banner.getAdInfo().mUnitId)) {
            banner = peek(unitId);
        }
        if (banner == null) {
            load(unitId);
        } else {
            attachBanner();
        }
    }

    private static void attachBanner() {
        // The banner leaves the cache, so peek and show cannot hand it out again.
        cache.get(bannerUnit).remove(banner);
        View view = bannerView();
        Activity activity = AssistantZygoteProvider.getHostActivity();
        // A container takes the view directly. Without one, the view is docked by gravity over the
        // resumed activity's content; with no resumed activity, it is not shown, though banner
        // stays set.
        if (bannerContainer != null) {
            bannerContainer.addView(view);
        } else if (activity != null) {
            activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, bannerGravity));
        }
    }

    private static View bannerView() {
        Object ad = banner.getAd();
        // A loader's banner either implements IBannerAd and hands out its view, or is itself the
        // View that gets added.
        return ad instanceof IBannerAd ? ((IBannerAd) ad).getAdView() : (View) ad;
    }

    /** Takes the banner off the screen; it stays for the next show while it is valid. */
    public static void hideBanner() {
        // The view is detached only if it has a parent. bannerUnit is cleared either way, so a
        // banner that loads later is not attached.
        if (banner != null && bannerView().getParent() != null) {
            ((ViewGroup) bannerView().getParent()).removeView(bannerView());
        }
        bannerUnit = null;
    }
}
