/*
 * Holds the base URL lists for the gateway, cashier, stat and config endpoints, keyed by build
 * type ("Test" or "Prod"), with a selected index for each endpoint. initDefaults fills in built-in
 * lists. SPConfigHelper later replaces them with lists from the stored cloud config and sets the
 * config URL index. getUrl returns the entry at the selected index for the current static build
 * type, falling back to the first entry. The build type also sets the logging level.
 */
package com.talnero.paysdk.config;

import android.text.TextUtils;
import android.util.Log;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.preload.config.ConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求的baseUrl
 */
public class ConfigUrlManager {
    private static ConfigUrlManager instance;
    /**
     * Shared by every instance and read by getUrl, the setters and SPConfigHelper. It defaults to
     * "Prod".
     */
    private static String buildType = "Prod";
    /**
     * Each endpoint map goes from a build type to its list of candidate URLs.
     */
    private Map<String, List<String>> gatewayUrls = new HashMap<>();
    private Map<String, List<String>> cashierUrls = new HashMap<>();
    private Map<String, List<String>> statUrls = new HashMap<>();
    private Map<String, List<String>> configUrls = new HashMap<>();

    /**
     * Built-in config URLs per build type. getDefaultConfigUrls hands them to SPConfigHelper when
     * it loads a stored config.
     */
    private Map<String, List<String>> defaultConfigUrls = new HashMap<>();
    /**
     * Selected positions within each list. getUrl falls back to index 0 when a position is out of
     * range.
     */
    private int gatewayIndex = 0;
    private int cashierIndex = 0;

    private int statIndex = 0;
    private int configUrlIndex = 0;

    public static void setBuildType(String buildType) {
        ConfigUrlManager.buildType = buildType;
        // "Prod" limits logging to warnings. Any other value, including null, turns on verbose
        // logging.
        if(isProd()) {
            Logger.setCurrentLevel(Log.WARN);
        } else {
            Logger.setCurrentLevel(Log.VERBOSE);
        }
    }

    /**
     * Lazily created singleton with a double check under the class lock, so concurrent first calls
     * build only one instance.
     */
    public static ConfigUrlManager getInstance() {
        if (instance == null) {
            synchronized (ConfigUrlManager.class) {
                if (instance == null) {
                    instance = new ConfigUrlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Default URLs are in place as soon as an instance exists.
     */
    public ConfigUrlManager() {
        initDefaults();
    }


    public static boolean isProd() {
        // True only for the exact string "Prod". Null gives false.
        return buildType != null && buildType.equals("Prod");
    }

    /**
     * Uses the static build type at the time of the call.
     */
    public String getUrl(String urlKey) {
        return getUrl(urlKey, buildType);
    }
    /**
     * Lists that are null or empty are ignored, so the current list stays. This keeps getUrl from
     * finding an empty list.
     */
    public void setGatewayUrls(List<String> urls ) {
        if (urls != null && urls.size() > 0) {
            gatewayUrls.put(buildType, urls);
        }
    }

    public void setStatUrls(List<String> urls ) {
        if (urls != null && urls.size() > 0) {
            statUrls.put(buildType, urls);
        }
    }

    public void initDefaults() {
        // Each map is filled only while it is empty, so a later call does not overwrite lists set
        // through the setters.
        if (gatewayUrls.size() == 0) {
            List<String> uatGatewayUrls = new ArrayList<String>();
            uatGatewayUrls.add("https://gateway-uat.primary.example/aggregate-pay-gate/");
            gatewayUrls.put("Test", uatGatewayUrls);
            List<String> prodGatewayUrls = new ArrayList<String>();
            prodGatewayUrls.add("https://gateway.primary.example/aggregate-pay-gate/");
            gatewayUrls.put("Prod", prodGatewayUrls);
        }
        if (cashierUrls.size() == 0) {
            List<String> uatCashierUrls = new ArrayList<String>();
            uatCashierUrls.add("https://checkout-uat.primary.example/index.html#/");
            cashierUrls.put("Test", uatCashierUrls);
            List<String> prodCashierUrls = new ArrayList<String>();
            prodCashierUrls.add("https://checkout.primary.example/index.html#/");
            cashierUrls.put("Prod", prodCashierUrls);
        }
        if (statUrls.size() == 0) {
            List<String> uatStatUrls = new ArrayList<String>();
            uatStatUrls.add("https://gateway-uat.primary.example/aggregate-pay-gate/");
            statUrls.put("Test", uatStatUrls);
            List<String> prodStatUrls = new ArrayList<String>();
            prodStatUrls.add("https://report.primary.example/aggregate-pay-gate/");
            statUrls.put("Prod", prodStatUrls);
        }
        // Every build type gets two config URLs, which gives ConfigFetchTask a second address to
        // rotate to.
        if (defaultConfigUrls.size() == 0) {
            List<String> uatConfigUrls = new ArrayList<String>();
            uatConfigUrls.add("https://gateway-uat.primary.example/aggregate-pay-gate/");
            uatConfigUrls.add("https://gateway-uat.secondary.example/aggregate-pay-gate/");
            defaultConfigUrls.put("Test", uatConfigUrls);
            List<String> prodConfigUrls = new ArrayList<String>();
            prodConfigUrls.add("https://gateway.primary.example/aggregate-pay-gate/");
            prodConfigUrls.add("https://gateway.secondary.example/aggregate-pay-gate/");
            defaultConfigUrls.put("Prod", prodConfigUrls);
        }
        if (configUrls.size() == 0) {
            // configUrls gets new ArrayList copies, so replacing or changing those lists does not
            // change defaultConfigUrls.
            configUrls.put("Test", new ArrayList<String>(defaultConfigUrls.get("Test")));
            configUrls.put("Prod", new ArrayList<String>(defaultConfigUrls.get("Prod")));
        }
    }

    /**
     * 统计开关
     * @return
     */
    public boolean isStatsEnabled() {
        //获取上次更新的网关参数，默认开启
        ConfigBean bean = SPConfigHelper.getInstance().getConfigBean();
        // When no config bean is available, stats stay on. Calling this also creates the
        // SPConfigHelper singleton if it does not exist yet.
        boolean enabled = true;
        if (bean != null) {
            enabled = bean.isEnableStats();
        }
        return enabled;
    }
    /**
     *
     * @param urlKey  : gateWay, cashierUrl ,statUrl
     * @param buildType : Test, Prod
     * @return
     */
    public String getUrl(String urlKey, String buildType) {
        // A null build type is logged and gives "", the same result as an unknown key or a missing
        // list.
        if (buildType == null) {
            Log.e("SPConfigManager", "The buildType is null. You must set the value of SPBuildType .");
            return "";
        }
        if ("gateWay".equals(urlKey)) {
            if (gatewayUrls.containsKey(buildType)) {
                List<String> urls = gatewayUrls.get(buildType);
                if (urls.size() > 0) {
                    // The selected index is used only if it lies within the list. With 2 URLs, an
                    // index of 2 returns the first entry.
                    if (gatewayIndex >= 0  && gatewayIndex < urls.size()) {
                        return urls.get(gatewayIndex);
                    }
                    return urls.get(0);
                }
            }
        } else if ("cashierUrl".equals(urlKey)) {
            if (cashierUrls.containsKey(buildType)) {
                List<String> urls = cashierUrls.get(buildType);
                if (urls.size() > 0) {
                    if (cashierIndex >= 0  && cashierIndex < urls.size()) {
                        return urls.get(cashierIndex);
                    }
                    return urls.get(0);
                }
            }
        } else if ("statUrl".equals(urlKey)) {
            if (statUrls.containsKey(buildType)) {
                List<String> urls = statUrls.get(buildType);
                if (urls.size() > 0) {
                    if (statIndex >= 0  && statIndex < urls.size()) {
                        return urls.get(statIndex);
                    }
                    return urls.get(0);
                }
            }
        } else if ("configUrl".equals(urlKey)) {
            if (configUrls.containsKey(buildType)) {
                List<String> urls = configUrls.get(buildType);
                if (urls.size() > 0) {
                    if (configUrlIndex >= 0  && configUrlIndex < urls.size()) {
                        return urls.get(configUrlIndex);
                    }
                    return urls.get(0);
                }
            }
        }
        // Reached for an unknown urlKey or when no non-empty list exists for that build type.
        return "";
    }

    /**
     * Can be null if the current build type has no entry. SPConfigHelper.nextUrlIndex handles that
     * case.
     */
    public List<String> getConfigUrls() {
        return configUrls.get(buildType);
    }

    /**
     * Returns null when the current build type has no default list.
     */
    public List<String> getDefaultConfigUrls() {
        if (defaultConfigUrls.containsKey(getBuildType())) {
            return defaultConfigUrls.get(getBuildType());
        } else {
            return null;
        }
    }

    public int getConfigUrlIndex() {
        return configUrlIndex;
    }

    /**
     * Replaces the config list for the current build type. The defaults are left as they are.
     */
    public void setConfigUrls(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            configUrls.put(buildType, urls);
        }
    }

    public static String getBuildType() {
        return buildType;
    }

    /**
     *
     * @param urlKey : gateWay, cashierUrl ,statUrl
     * @param buildType : Test, Prod
     */
    public void setUrl(String urlKey, String buildType, String url) {
        // A blank build type or url is ignored. Otherwise the single url becomes a one-item list.
        if (!TextUtils.isEmpty(buildType)
                && !TextUtils.isEmpty(url)) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            setUrls(urlKey, buildType, urls);
        }
    }

    /**
     * Unknown keys and empty lists are ignored.
     */
    public void setUrls(String urlKey, String buildType, List<String> urls) {
        if (!TextUtils.isEmpty(buildType)
                && urls != null
                && urls.size() != 0) {
            if ("gateWay".equals(urlKey)) {
                this.gatewayUrls.put(buildType, urls);
            } else if ("cashierUrl".equals(urlKey)) {
                this.cashierUrls.put(buildType, urls);
            } else if ("statUrl".equals(urlKey)) {
                this.statUrls.put(buildType, urls);
            } else if ("configUrl".equals(urlKey)) {
                this.configUrls.put(buildType, urls);
                // The same list object is stored in both maps, so this list also becomes the
                // default that loadConfig passes back through addHostConfigs.
                defaultConfigUrls.put(buildType, urls);
            }
        }
    }

    public void setConfigUrlIndex(int configUrlIndex) {
        // Out-of-range values are ignored. With 2 config URLs, 2 or -1 leaves the index as it was,
        // and so does a missing list.
        if (configUrls.get(buildType) != null
                &&  configUrlIndex >= 0
                && configUrlIndex < configUrls.get(buildType).size() ) {
            this.configUrlIndex = configUrlIndex;
        }
    }

    /**
     * Same null and empty guard as the other list setters.
     */
    public void setCashierUrls(List<String> urls ) {
        if (urls != null && urls.size() > 0) {
            cashierUrls.put(buildType, urls);
        }
    }

    /**
     * 初始化网关配置数据
     * @param delayTime
     * @param type
     */
    public void init(long delayTime, int type) {
        // The work, including the delay, is done by SPConfigHelper.init.
        SPConfigHelper.getInstance().init(delayTime, type);
    }

}
