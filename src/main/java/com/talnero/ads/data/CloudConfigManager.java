/*
 * Keeps a single manager that fetches the ad cloud config and stores and reads its values through
 * a listener supplied at init. Nothing happens before init: sync returns false and the getters
 * return their defaults. A sync passes four gates: init, a one-at-a-time flag, a 10-second
 * throttle and a refresh-interval check. It then fetches JSON and writes selected fields plus the
 * whole response through the listener. Each successful save also records a cache timestamp and
 * rebuilds MediationCloudConfig's unit-id mapping.
 */
package com.talnero.ads.data;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.ads.ContextUtils;
import com.talnero.ads.ccf.CloudConfigEx;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.ads.utils.ProcessUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import shareit.ad.context.AppContextHolder;
import shareit.ad.cloud.CloudConfigClient;

/**
 * Syncs the ad cloud config and reads its values through the registered listener.
 */
public class CloudConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private volatile static CloudConfigManager instance;
    private volatile boolean isInit;
    private CloudConfigEx.ICloudConfigListener listener;
    private CloudConfigClient cloudRequester;
    private static long lastSyncTime;
    /**
     * Shared by all callers so only one doSync at a time gets past the gate; every exit after the
     * compareAndSet clears it again.
     */
    private static AtomicBoolean isSyncing = new AtomicBoolean(false);

    private CloudConfigManager() {

    }

    public static CloudConfigManager getInstance() {
        if (instance == null) {
            synchronized (CloudConfigManager.class) {
                if (instance == null) {
                    instance = new CloudConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null listener leaves the manager uninitialised. The mapping is parsed last, once the
     * getters can already read the stored "game_ad" value.
     */
    public void init(CloudConfigEx.ICloudConfigListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        cloudRequester = new CloudConfigClient();
        isInit = true;
        MediationCloudConfig.parseUnitIdMapping();
    }

    /**
     * Hands TaskHelper.execZForSDK a named task that runs sync with the application context and
     * drops the boolean result.
     */
    public void syncInBackground(final String portal) {
        TaskHelper.execZForSDK(new TaskHelper.RunnableWithName("Cloud.sync") {
            @Override
            public void execute() {
                sync(ContextUtils.getAplContext(), portal);
            }
        });
    }

    public boolean sync(Context context, String portal) {
        return doSync(context, portal, false);
    }

    /**
     * Returns true only when a fetch actually ran and produced a non-empty JSON object.
     */
    public boolean doSync(Context context, String portal, boolean isForceRefresh) {
        boolean adConfig = MediationCloudConfig.hasAdConfig();
        Logger.d("Cloud.Manager", "sync portal = " + portal
                + "; isInit = " + isInit
                + "; isSyncing = " + isSyncing
                + "; sAppInitSyncTime = " + lastSyncTime
                + "; isForceRefresh = " + isForceRefresh
                + "; MediationCloudConfig.hasAdConfig() = " + adConfig
                + "; process = " + ProcessUtils.getProcessName(context)
        );

        // Checked before taking the flag, so returning here cannot leave isSyncing stuck at true.
        if (!isInit) {
            return false;
        }
        if (!isSyncing.compareAndSet(false, true)) {
            return false;
        }

        // An "app_init" call always records its start time. Any other portal within 10 s of it is
        // refused. For example, at 3,000 ms after app_init, 3,000 < 10,000, so the call returns
        // false. If app_init never ran, lastSyncTime stays 0 and this throttle never triggers.
        if (TextUtils.equals("app_init", portal)) {
            lastSyncTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastSyncTime < 10 * 1000) {
                isSyncing.set(false);
                return false;
            }
        }

        // When config is already stored and not forced, the fetch is skipped until the update
        // interval has passed.
        if (!isForceRefresh && adConfig && !shouldRefresh(context)) {
            isSyncing.set(false);
            return false;
        }

        boolean success = syncData(context, portal);
        if (success) {
            Settings settings = new Settings(context, "init");
            settings.setBoolean("cloud_init", true);
        }
        Logger.d("Cloud.Manager", "sync finish portal = " + portal);
        isSyncing.set(false);
        return success;
    }

    /**
     * The interval is in seconds and the timestamp in milliseconds. With the default 1800 s, a
     * cache written 1,200,000 ms ago is below 1,800,000, so this returns false.
     */
    private boolean shouldRefresh(Context context) {
        Settings settings = new Settings(context);
        long cacheDataTime = settings.getLong("cache_data_time");
        boolean isShouldRefresh;
        isShouldRefresh = System.currentTimeMillis() - cacheDataTime > MediationCloudConfig.getUpdateInterval() * 1000;
        Logger.d("Cloud.Manager", "isShouldRefresh()  -> cacheTimeInterval = " + (System.currentTimeMillis() - cacheDataTime)
                + " ,UpdateInterval = " + (MediationCloudConfig.getUpdateInterval() * 1000)
                + ",isShouldRefresh =  " + isShouldRefresh

        );

        return isShouldRefresh;
    }

    private boolean syncData(Context context, String portal) {
        try {
            Logger.d("Cloud.Manager", "#syncData portal = " + portal);
            JSONObject resultJsonObject = cloudRequester.fetchConfig(context, portal);

            // A missing or empty response counts as failure and leaves the stored values
            // unchanged.
            if ((resultJsonObject == null) || TextUtils.isEmpty(resultJsonObject.toString())) {
                return false;
            }
            Logger.d("Cloud.Manager", "#syncData success and request json = " + resultJsonObject.toString());
            saveRequestData(context, resultJsonObject);
            return true;
        } catch (Exception e) {
            Logger.e("Cloud.Manager", "#syncData:", e);
            return false;
        }
    }

    /**
     * Stores the whole response as "game_ad", which is what hasAdConfig and the no-argument
     * parseUnitIdMapping read back. The timestamp is written after the fields, so shouldRefresh
     * measures from the last save. Any exception here is logged and swallowed, so syncData still
     * reports success.
     */
    private void saveRequestData(Context context, JSONObject resultJsonObject) {
        try {
            setConfig(context, "ad", "config_version", resultJsonObject.optString("config_version"));
            setConfig(context, "ad", "update_interval", String.valueOf(resultJsonObject.optLong("update_interval")));
            setConfig(context, "ad", "layer_config", resultJsonObject.optString("layer_config"));
            setConfig(context, "ad", "omc_app_key", resultJsonObject.optString("omc_app_key"));
            setConfig(context, "ad", "game_ad", resultJsonObject.toString());

            Settings settings = new Settings(context);
            settings.setLong("cache_data_time", System.currentTimeMillis());

            AdColonyHelper.saveAllAdColonyIds(context, resultJsonObject);
            MediationCloudConfig.parseUnitIdMapping(resultJsonObject);
        } catch (Exception e) {
            Logger.e("Cloud.Manager", "#saveRequestData:", e);
        }
    }

    /**
     * Writes are silently dropped before init.
     */
    public void setConfig(Context context, String groupName, String key, String value) {
        if (isInit) {
            listener.setConfig(context, groupName, key, value);
        }
    }

    /**
     * Uses the application context held by AppContextHolder instead of taking a Context, and
     * returns "" before init.
     */
    public String getConfig(String key) {
        if (isInit) {
            return listener.getStringConfig(AppContextHolder.context, key, "");
        }
        return "";
    }

    public String getConfig(String key, String defaultValue) {
        if (isInit) {
            return listener.getStringConfig(AppContextHolder.context, key, defaultValue);
        }
        return defaultValue;
    }

    public long getLongConfig(String key, long defaultValue) {
        if (isInit) {
            return listener.getLongConfig(AppContextHolder.context, key, defaultValue);
        }
        return defaultValue;
    }
}
