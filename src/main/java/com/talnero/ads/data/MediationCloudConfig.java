/*
 * Reads the ad cloud values that CloudConfigManager stores and turns them into structured lookups.
 * The layer config is a JSON array of entries carrying "pos_id" and "ad_type". When the cloud copy
 * is empty, it falls back to a "layer_config" array taken from a bundled asset file, which is
 * loaded only while no ad config exists. It also keeps a table from origin space id to
 * SpaceMappingInfo built from the "space_map" object of the stored ad config. That table is
 * replaced as a whole under a lock, so readers see either the old table or the new one.
 */
package com.talnero.ads.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.common.utils.TaskHelper;
import com.talnero.common.appertizers.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.mapping.SpaceMappingInfo;

public class MediationCloudConfig {
    private static final String TAG = "AD.CloudConfig";
    /**
     * Filled by setDefaultLayerValue with the raw asset text; it stays empty until that runs and
     * is not reloaded once cloud config exists.
     */
    private static String DEFAULT_LAYER_JSON = "";
    /**
     * Guarded by its own monitor in both getMappingSpace and parseUnitIdMapping.
     */
    private final static HashMap<String, SpaceMappingInfo> spaceMappingInfoHashMap = new HashMap<>();

    /**
     * Matches by substring, and the first entry wins: a key "main_home_banner" matches pos_id
     * "home_banner". An entry without "pos_id" throws and ends the scan with false.
     */
    public static boolean hasLayerConfig(Context context, String key) {
        String layerJson = getLayerConfig();
        if (!TextUtils.isEmpty(layerJson)) {
            try {
                JSONArray array = new JSONArray(layerJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String posid = object.getString("pos_id");
                    if (key.contains(posid)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                Logger.e(TAG, "#hasLayerConfig key = " + key + "; e = " + e);
            }
        }
        return false;
    }

    /**
     * Uses the same substring matching as hasLayerConfig but returns the matching entry's JSON
     * text, or "" if nothing matches.
     */
    public static String getLayerConfig(String key) {
        String layerJson = getLayerConfig();
        if (!TextUtils.isEmpty(layerJson)) {
            try {
                JSONArray array = new JSONArray(layerJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String posid = object.getString("pos_id");
                    if (key.contains(posid)) {
                        return object.toString();
                    }
                }
            } catch (JSONException e) {
                Logger.e(TAG, "#getLayerConfig key = " + key + "; e = " + e);
            }
        }
        return "";
    }

    public static String getAdConfig() {
        return CloudConfigManager.getInstance().getConfig("game_ad", "");
    }

    public static boolean hasAdConfig() {
        return !TextUtils.isEmpty(CloudConfigManager.getInstance().getConfig("game_ad"));
    }

    /**
     * Groups pos_ids by ad_type in array order; entries missing either field are skipped. An empty
     * layer string fails to parse as a JSONArray, so the result is an empty map.
     */
    public static Map<String, List<String>> getLayerIdMap() {
        Map<String, List<String>> layerIdMap = new ConcurrentHashMap<>();
        try {
            String json = getLayerConfig();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String posId = object.optString("pos_id");
                String adType = object.optString("ad_type");
                if (!TextUtils.isEmpty(posId) && !TextUtils.isEmpty(adType)) {
                    List<String> idList = layerIdMap.get(adType);
                    if (idList == null) {
                        idList = new ArrayList<>();
                    }
                    idList.add(posId);
                    layerIdMap.put(adType, idList);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "#getLayerIdMap e = " + e);
        }
        return layerIdMap;
    }

    /**
     * The cloud value always wins. The contains check is a cheap text test before parsing the
     * asset JSON.
     */
    private static String getLayerConfig() {
        String layerJson = CloudConfigManager.getInstance().getConfig("layer_config", "");
        if (!TextUtils.isEmpty(layerJson)) {
            return layerJson;
        } else {
            if (!TextUtils.isEmpty(DEFAULT_LAYER_JSON) && DEFAULT_LAYER_JSON.contains("layer_config")) {
                try {
                    JSONObject jsonObject = new JSONObject(DEFAULT_LAYER_JSON);
                    return jsonObject.optJSONArray("layer_config").toString();
                } catch (JSONException e) {
                    Logger.e(TAG, "#getLayerConfig e = " + e);
                }
            }
        }
        return "";
    }

    /**
     * Interval in seconds; 1800 (30 minutes) when nothing is stored or before init.
     */
    public static long getUpdateInterval() {
        return CloudConfigManager.getInstance().getLongConfig("update_interval", 1800);
    }

    public static String getConfigVersion() {
        return CloudConfigManager.getInstance().getConfig("config_version", "");
    }

    /**
     * "omc_app_key" holds a JSON object keyed by lowercase source names, so "AdMob" looks up
     * "admob". Returns "" when the config is missing, the key is absent or the JSON fails to
     * parse.
     */
    public static String getAppKeyFromConfig(String sourceKey) {
        String value = "";
        try {
            String config = CloudConfigManager.getInstance().getConfig("omc_app_key", "");
            if (!TextUtils.isEmpty(config)) {
                JSONObject object = new JSONObject(config);
                value = object.optString(sourceKey.toLowerCase(Locale.US));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "#getAppKeyFromConfig sourceKey = " + sourceKey + "; e = " + e);
        }
        return value;
    }

    /**
     * On the main thread, the asset read is handed to TaskHelper.exec. The empty callback ignores
     * any error from that task.
     */
    public static void setDefaultLayerJson(final Context context) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            TaskHelper.exec(new TaskHelper.Task() {
                @Override
                public void execute() throws Exception {
                    setDefaultLayerValue(context);
                }

                @Override
                public void callback(Exception e) {

                }
            });
        } else {
            setDefaultLayerValue(context);
        }
    }

    /**
     * Skipped once ad config exists, since getLayerConfig would prefer the cloud copy anyway.
     */
    private static void setDefaultLayerValue(Context context) {
        if (!hasAdConfig()) {
            DEFAULT_LAYER_JSON = getDefaultLayerJson("default_layer", context);
            Logger.i(TAG, "DEFAULT_LAYER_JSON: " + DEFAULT_LAYER_JSON);
        }
    }

    /**
     * True only when no ad config is stored and a default layer file was actually loaded.
     */
    public static boolean isUseLocalLayer() {
        return TextUtils.isEmpty(getAdConfig()) && !TextUtils.isEmpty(DEFAULT_LAYER_JSON);
    }

    /**
     * Opens the first root asset whose name contains key, so "default_layer" can resolve to
     * "default_layer.json". If none matches, it tries key itself. Lines are joined without
     * separators, which is harmless for JSON. On an IOException, whatever was read so far is
     * returned, possibly "".
     */
    public static String getDefaultLayerJson(String key, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            String[] list = assets.list("");
            if (list != null) {
                for (String e : list) {
                    if (e.contains(key)) {
                        key = e;
                        break;
                    }
                }
            }
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assets.open(key)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "#getDefaultLayerJson e = " + e);
        }
        return builder.toString();
    }

    /**
     * Returns null for an id that is not in the current table.
     */
    public static SpaceMappingInfo getMappingSpace(String originSpaceId) {
        Logger.d(TAG, "#getMappingSpace originSpaceId = " + originSpaceId);
        synchronized (spaceMappingInfoHashMap) {
            return spaceMappingInfoHashMap.get(originSpaceId);
        }
    }

    /**
     * Rebuilds the table from the stored "game_ad" response; when nothing is stored, the current
     * table is kept.
     */
    public static void parseUnitIdMapping() {
        try {
            String adConfig = MediationCloudConfig.getAdConfig();
            if (TextUtils.isEmpty(adConfig)) {
                return;
            }
            parseUnitIdMapping(new JSONObject(adConfig));
        } catch (JSONException e) {
            Logger.d(TAG, "#getMappingSpace e =" + e);
        }
    }

    public static void parseUnitIdMapping(JSONObject request) {
        Logger.d(TAG, "#parseUnitIdMapping request = " + request);
        if (request == null) {
            return;
        }
        // optString also returns a nested object as its JSON text, so this covers both a string
        // and an object value.
        String spaceJson = request.optString("space_map");
        if (TextUtils.isEmpty(spaceJson)) {
            return;
        }
        // Entries are collected in a separate map first. A missing "ad_type", "ppid" or "sid"
        // throws and abandons the whole rebuild, leaving the previous table in place.
        HashMap<String, SpaceMappingInfo> newMapping = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(spaceJson);
            Iterator<String> jsonObjectKey = jsonObject.keys();
            while (jsonObjectKey.hasNext()) {
                String next = jsonObjectKey.next();
                JSONObject zonesObject = jsonObject.getJSONObject(next);
                String adType = zonesObject.getString("ad_type");
                String appId = zonesObject.getString("ppid");
                String zoneId = zonesObject.getString("sid");
                SpaceMappingInfo spaceMappingInfo = new SpaceMappingInfo(next, appId, zoneId, adType);
                Logger.d(TAG, "#parseUnitIdMapping spaceMappingInfo =" + spaceMappingInfo);
                // Only entries that SpaceMappingInfo.isValid accepts reach the table; the others
                // are dropped.
                if (spaceMappingInfo.isValid()) {
                    newMapping.put(next, spaceMappingInfo);
                }
            }
            // Clear and putAll run under the same lock as getMappingSpace, so no reader sees a
            // half-filled table.
            synchronized (spaceMappingInfoHashMap) {
                spaceMappingInfoHashMap.clear();
                spaceMappingInfoHashMap.putAll(newMapping);
                Logger.d(TAG, "#parseUnitIdMapping spaceMappingInfoHashMap =" + spaceMappingInfoHashMap);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "#parseUnitIdMapping e = " + e);
        }
    }
}
