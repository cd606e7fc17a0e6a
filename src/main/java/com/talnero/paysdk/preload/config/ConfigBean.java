/*
 * Holds the SDK's server configuration: cashier, gateway, stat and host string lists, preload URLs
 * with checksums, update policies, two feature flags and a config version. JSON arrives either as
 * a raw string through parse(), which reads the top level, or through parseJson(), which lets
 * BaseConfig handle the envelope and then reads its data object. Both end in parseObject. There,
 * list fields are replaced only when their array is present and non-empty, so a reused bean keeps
 * earlier lists, while enableStats and configVersion are rewritten on every parse. PreloadManager
 * consumes the preload items, and getUpdateInterval serves per-type policy lookups.
 */
package com.talnero.paysdk.preload.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talnero.paysdk.core.model.base.BaseConfig;

public class ConfigBean extends BaseConfig {
    private ArrayList<String> cashierConfig;
    private String configVersion;
    /**
     * Defaults to true and changes only when the JSON has a "preload" object; enableStats is
     * instead reset on every parse and falls back to true when its key is missing.
     */
    private boolean enablePreload = true;
    private boolean enableStats = true;
    private ArrayList<String> gatewayConfig;
    private ArrayList<String> hostConfig;
    /**
     * Stays null until a non-empty "urls" array is parsed; PreloadManager.preload does nothing
     * while it is null.
     */
    private List<PreloadItem> preloadUrls;
    /**
     * Replaced whenever a "policy" array is present, even an empty one, in which case every lookup
     * returns 0.
     */
    private ArrayList<UpdatePolicy> policies;
    private ArrayList<String> statConfig;


    public boolean isEnablePreload() {
        return enablePreload;
    }

    public boolean isEnableStats() {
        return enableStats;
    }

    public ArrayList<String> getCashierConfig() {
        return cashierConfig;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public ArrayList<String> getGatewayConfig() {
        return gatewayConfig;
    }

    public ArrayList<String> getHostConfig() {
        return hostConfig;
    }

    public List<PreloadItem> getPreloadUrls() {
        return preloadUrls;
    }

    public ArrayList<String> getStatConfig() {
        return statConfig;
    }

    /**
     * Fields are filled in order, so an exception partway through leaves the fields parsed before
     * it set and the rest unchanged.
     */
    private void parseObject(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        JSONArray cashierArray = obj.optJSONArray("cashierConfig");
        if(cashierArray != null && cashierArray.length() > 0) {
            cashierConfig = new ArrayList<>();
            for (int i = 0; i < cashierArray.length(); i++) {
                // Each element is cast to String, so a non-string entry throws ClassCastException;
                // empty strings are dropped. The three loops below follow the same rules.
                String url = (String)cashierArray.get(i);
                if(!TextUtils.isEmpty(url)) {
                    cashierConfig.add(url);
                }
            }
        }
        JSONArray gatewayArray = obj.optJSONArray("gatewayConfig");
        if(gatewayArray != null && gatewayArray.length() > 0) {
            gatewayConfig = new ArrayList<>();
            for (int i = 0; i < gatewayArray.length(); i++) {
                String url = (String)gatewayArray.get(i);
                if(!TextUtils.isEmpty(url)) {
                    gatewayConfig.add(url);
                }
            }
        }
        JSONArray statArray = obj.optJSONArray("statConfig");
        if(statArray != null && statArray.length() > 0) {
            statConfig = new ArrayList<>();
            for (int i = 0; i < statArray.length(); i++) {
                String host = (String)statArray.get(i);
                if(!TextUtils.isEmpty(host)) {
                    statConfig.add(host);
                }
            }
        }

        JSONArray hostArray = obj.optJSONArray("hostConfig");
        if(hostArray != null && hostArray.length() > 0) {
            hostConfig = new ArrayList<String>();
            for (int i = 0; i < hostArray.length(); i++) {
                String host = (String)hostArray.get(i);
                if(!TextUtils.isEmpty(host)) {
                    hostConfig.add(host);
                }
            }
        }

        enableStats = obj.optBoolean("enableStats", true);
            if (obj.has("preload")) {
                // getJSONObject throws a JSONException when "preload" exists but isn't an object,
                // which aborts the rest of the parse.
                JSONObject preloadObj = obj.getJSONObject("preload");
                enablePreload = preloadObj.optBoolean("enablePreload", true);

                JSONArray array = preloadObj.optJSONArray("urls");
                if (array != null && array.length() > 0) {
                    preloadUrls = new ArrayList<>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        if (item != null) {
                            // optString gives "" for a missing url or md5. An empty URL is later
                            // skipped by PreloadManager, and an empty md5 makes downloadFile keep
                            // the file without verifying it.
                            PreloadItem preloadItem = new PreloadItem(item.optString("url"), item.optString("md5"));
                            preloadUrls.add(preloadItem);
                        }
                    }
                }
            }
        JSONArray updateArray = obj.optJSONArray("policy");
        if(updateArray != null) {
            policies = new ArrayList<>();
            for (int i = 0; i < updateArray.length(); i++) {
                JSONObject policyObject = updateArray.getJSONObject(i);
                // Missing fields default to 0 for both type and interval.
                UpdatePolicy item = new UpdatePolicy(policyObject.optInt("updateType", 0), policyObject.optLong("updateInterval", 0));
                policies.add(item);
            }
        }
        // optString gives "" when "configVersion" is absent, so this field is overwritten even
        // then.
        configVersion = obj.optString("configVersion");
    }

    /**
     * Returns true only for a non-empty string that parsed without any exception. Invalid JSON, a
     * wrong element type or any other failure prints the stack trace and returns false, while
     * keeping whatever fields were set before the failure.
     */
    public boolean parse(String json) {
        try {
               if(!TextUtils.isEmpty(json)) {
                   JSONObject jsonObj = new JSONObject(json);
                   parseObject(jsonObj);
                   return true;
               }
               return false;


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every list entry is followed by a comma, for example "policy=[{updateType=1,
     * updateInterval=60},]"; null or empty lists print as "[]".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SPConfigBean: configVersion=" + configVersion);
        builder.append(", enableStats=" + enableStats);
        builder.append(", enablePreload=" + enablePreload);
        builder.append(", policy=[");
        if(policies != null && policies.size() > 0) {
            for (int i = 0; i < policies.size(); i++) {
                builder.append("{updateType="+ policies.get(i).getUpdateType() + ", updateInterval=" + policies.get(i).getUpdateInterval() + "},");
            }
        }
        builder.append("], cashierConfig=[");
        if(cashierConfig != null) {
            for (int i = 0; i < cashierConfig.size(); i++) {
                builder.append(cashierConfig.get(i) + ",");
            }
        }
        builder.append("],");
        builder.append("gatewayConfig=[");
        if(gatewayConfig != null) {
            for (int i = 0; i < gatewayConfig.size(); i++) {
                builder.append(gatewayConfig.get(i) + ",");
            }
        }
        builder.append("],");
        builder.append("statConfig=[");
        if(statConfig != null) {
            for (int i = 0; i < statConfig.size(); i++) {
                builder.append(statConfig.get(i) + ",");
            }
        }
        builder.append("],");

        builder.append("hostConfig=[");
        if(hostConfig != null) {
            for (int i = 0; i < hostConfig.size(); i++) {
                builder.append(hostConfig.get(i) + ",");
            }
        }
        builder.append("],");

        builder.append("preloadUrls=[");
        if (preloadUrls != null) {
            for (int i = 0; i < preloadUrls.size(); ++i) {
                builder.append(preloadUrls.get(i).toString() + ",");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        super.parseJson(obj);
        if (getData() != null) {
            parseObject(getData());
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the hosts are copied into a new list when none
     * exists, or appended when one does, keeping duplicates: existing [a] plus [a, b] gives [a, a,
     * b].
     */
    public void addHostConfigs(List<String> hosts) {
        if(hosts != null && hosts.size() > 0) {
            if(hostConfig == null) {
                hostConfig = new ArrayList<>(hosts);
            } else {
                hostConfig.addAll(hosts);
            }
        }
    }

    /**
     * Scans the policies in order and returns the first match's interval. With [{type 1, 3600},
     * {type 2, 60}], type 2 gives 60, and type 3 or no policies gives 0.
     */
    public long getUpdateInterval(int type) {
        if(policies !=null && policies.size() > 0) {
            for (int i = 0; i < policies.size(); i++ ) {
                if(policies.get(i).getUpdateType() == type) {
                    return policies.get(i).getUpdateInterval();
                }
            }
        }
        return 0;
    }

    /**
     * One preload entry: the URL to fetch and the MD5 expected of its body. toString prints "url;
     * md5".
     */
    public static class PreloadItem {
        private String md5;
        private String url;

        public PreloadItem(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        public String toString() {
            return url + "; " + md5;
        }
    }

    /**
     * Pairs an update type with its interval; the no-argument constructor leaves both at 0.
     */
    public static class UpdatePolicy{
        private int updateType = 0;
        private long updateInterval = 0;

        public UpdatePolicy(){

        }

        public UpdatePolicy( int type, long interval) {
            this.updateType = type;
            this.updateInterval = interval;
        }

        public long getUpdateInterval() {
            return updateInterval;
        }

        public int getUpdateType() {
            return updateType;
        }
    }

}
