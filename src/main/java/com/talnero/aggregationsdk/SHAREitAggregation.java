package com.talnero.aggregationsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.openapi.BaseStats;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.promotion.core.openapi.PromotionApp;
import com.talnero.utils.AppInfoUtil;

import sunit.at.data.AssistiveItemManager;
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
        ObjectStore.setContext(app);
        AppInfoUtil.setAppId(appId);
        BaseStats.uploadAppInitEvent();
        UpdateUtils.init(app);
        StatsHelper.init((context, eventId, params) -> BeylaEventUtil.onEventWithParam(eventId, params, true));
        UpdateUtils.checkForUpdate(app);
        PromotionApp.init(app);
        AssistantTouch.applicationCtx = app;
        AssistiveItemManager.getInstance();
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
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
    }
}
