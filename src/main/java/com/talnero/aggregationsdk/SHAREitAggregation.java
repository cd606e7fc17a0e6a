/*
 * Holds the entry points the game calls. One start-up call wires every SDK part to the Application
 * in a fixed order. The level calls record whether a level is in progress and report the level to
 * BaseStats. The level flag is a boolean in the default Settings file, set on start and cleared on
 * end, so a start without a matching end leaves it set.
 */
package com.talnero.aggregationsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.sunit.promotionvideo.openapi.VideoPromote;
import com.talnero.ads.base.AdMediation;
import com.talnero.ads.ccf.CloudConfigEx;
import com.talnero.ads.data.CloudConfigManager;
import com.talnero.ads.data.MediationCloudConfig;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.longevity.leoric.ProcessGuard;
import com.talnero.openapi.BaseStats;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.paysdk.cache.EventListenerHolder;
import com.talnero.paysdk.cache.PaySessionManager;
import com.talnero.paysdk.pay.entry.SPInitPara;
import com.talnero.promotion.core.openapi.PromotionApp;
import com.talnero.utils.AppInfoUtil;

import shareit.ad.context.AppContextHolder;
import sunit.at.data.AssistiveItemManager;
import sunit.promotionvideo.manager.PromoteManager;
import sunit.update.flow.UpdateUtils;
import sunit.update.stats.StatsHelper;

/**
 * The SDK's static facade: the game's Application starts the SDK here, and the game's level
 * events pass through it.
 */
public class SHAREitAggregation {
    public static final int REQUEST_STORAGE_PERMISSIONS = 1001;

    /**
     * Sets the shared application context and the app id, then sets each part going by its own
     * entry.
     */
    public static void init(Application app, String appId) {
        // Set first, because the download store, the analytics id and the level flags all read
        // this shared context.
        ObjectStore.setContext(app);
        // Set before any cloud request, since AppIdentity and LocalParams read the app id through
        // AppInfoUtil.
        AppInfoUtil.setAppId(appId);
        BaseStats.uploadAppInitEvent();
        AppContextHolder.context = app;
        AdMediation.init(app);
        MediationCloudConfig.setDefaultLayerJson(app);
        // The store is registered before the first sync, so synced values have a place to land.
        CloudConfigManager.getInstance().init(new CloudConfigEx.Store());
        CloudConfigManager.getInstance().syncInBackground("app_init");
        // Pay events are forwarded as analytics events with false as the third argument; update
        // stats further down pass true.
        EventListenerHolder.getInstance().setListener((context, event, params) -> BeylaEventUtil.onEventWithParam(event, params, false));
        PaySessionManager.getInstance().init(app, new SPInitPara(0, 0));
        AssistantZygoteProvider.attach(app);
        AssistantTouch.applicationCtx = app;
        AssistiveItemManager.getInstance();
        VideoPromote.applicationCtx = app;
        PromoteManager.getInstance();
        UpdateUtils.init(app);
        StatsHelper.init((context, eventId, params) -> BeylaEventUtil.onEventWithParam(eventId, params, true));
        UpdateUtils.checkForUpdate(app);
        PromotionApp.init(app);
        ProcessGuard.scheduleProcessCheck(app);
    }

    /** The "gameLevelStart" flag holds an automatic update check back while a level is played. */
    public static void gameLevelStart(String level) {
        new Settings(ObjectStore.getContext()).setBoolean("gameLevelStart", true);
        BaseStats.gameLevelStart(level);
    }

    public static void gameLevelEnd(String level, boolean passed) {
        new Settings(ObjectStore.getContext()).setBoolean("gameLevelStart", false);
        BaseStats.gameLevelEnd(level, passed);
    }

    public static void requestStoragePermissions(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult under request code 1001;
        // Activity.requestPermissions exists from API level 23.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
    }
}
