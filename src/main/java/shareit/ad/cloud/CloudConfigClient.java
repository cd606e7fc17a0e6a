/*
 * Fetches a remote config JSON by POSTing an encoded bundle of app, SDK, device and location
 * fields. fetchConfig picks the test or production host from a dev-mode check cached in
 * devModeFlag, builds the body with buildRequestParams, posts it with up to three attempts, then
 * checks the HTTP status, the body and the ret_code field, reporting each outcome with its elapsed
 * time through StatsReporter. The host strings, devModeFlag and localConfigOverride are static and
 * mutable, so they are shared by every instance and can be set before a fetch to steer it. The
 * calling thread is blocked for the network calls and for the random sleeps between retries.
 */
package shareit.ad.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ads.common.algo.DecorativePacket;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.common.utils.Utils;
import com.talnero.ads.data.MediationCloudConfig;
import com.talnero.ads.location.MixLocationManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.net.http.UrlResponse;
import com.talnero.ads.openapi.apis.IBeylaIdHelper;
import com.talnero.ads.stats.StatsReporter;
import com.talnero.ads.utils.AdshonorSettings;
import com.talnero.ads.utils.AppIdentity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.context.AppContextHolder;
import shareit.ad.core.DevModeChecker;

public class CloudConfigClient {

    private static String logTag = "Cloud.Request";

    private static String devHost = "http://api-dev.hellay.net/omc_config?version=1";
    /**
     * testHost is used when devModeFlag is true and prodHost otherwise; setHostOverrides can
     * replace either.
     */
    private static String testHost = "http://api-test.hellay.net/omc_config?version=1";
    private static String prodHost = "https://api.hellay.net/omc_config?version=1";

    /**
     * Boxed so that null means the check has not run yet; resolveConfigHost fills it once and
     * later calls reuse it, so assigning it beforehand forces the host choice.
     */
    public static Boolean devModeFlag = null;

    /**
     * When non-empty it replaces the response body, but only after a real request has come back
     * with status 200.
     */
    public static String localConfigOverride = "";

    /**
     * A null or empty argument leaves that host unchanged, so either host can be overridden on its
     * own.
     */
    public static void setHostOverrides(String productionHost, String testingHost) {
        if (!TextUtils.isEmpty(productionHost)) {
            prodHost = productionHost;
        }
        if (!TextUtils.isEmpty(testingHost)) {
            testHost = testingHost;
        }
    }

    /**
     * Each failure path returns null and passes StatsReporter.reportCloudConfigResult a distinct
     * code with the elapsed ms: "1000" params, "1001" no response, "1002_<status>", "1003" empty
     * body, "1004" parse error.
     */
    public JSONObject fetchConfig(Context ctx, String triggerAction) {
        // elapsedRealtime is monotonic, so the reported durations are not affected by wall-clock
        // changes.
        long startTime = SystemClock.elapsedRealtime();
        String host = resolveConfigHost(ctx);
        String appId = AppIdentity.getAppId(ctx);
        Map<String, String> params = buildDefaultParams(ctx);

        if (params == null) {
            Logger.d(logTag, appId + "#request createCloudReqBody failed");
            StatsReporter.reportCloudConfigResult(ctx, "1000", triggerAction, SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        UrlResponse response = postWithRetry(host, params);
        Logger.d(logTag, appId + "#getConfigsFromCloud host = " + host);
        Logger.i(logTag, appId + "#getConfigsFromCloud response = " + response);
        if (response == null) {
            Logger.d(logTag, "#request getUrlResponse failed");
            StatsReporter.reportCloudConfigResult(ctx, "1001", triggerAction, SystemClock.elapsedRealtime() - startTime);
            return null;
        }
        // This duration covers the whole post including retries and sleeps; the parse-failure
        // report reuses it, while the ret_code reports recompute it after parsing.
        long duration = SystemClock.elapsedRealtime() - startTime;
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            Logger.d(logTag, appId + "#getConfigsFromCloud Get configs failed and status code = " + statusCode);
            StatsReporter.reportCloudConfigResult(ctx, "1002_" + response.getStatusCode(), triggerAction, duration);
            return null;
        }
        String fetchedConfig;
        if (TextUtils.isEmpty(localConfigOverride)) {
            fetchedConfig = response.getContent();
        } else {
            fetchedConfig = localConfigOverride;
        }
        if (!TextUtils.isEmpty(localConfigOverride)) {
            Logger.i(logTag, appId + "#getConfigsFromCloud from local.");
        }
        if (TextUtils.isEmpty(fetchedConfig)) {
            Logger.d(logTag, appId + "#getConfigsFromCloud The json is empty.");
            StatsReporter.reportCloudConfigResult(ctx, "1003", triggerAction, duration);
            return null;
        }

        try {
            JSONObject responseJson = new JSONObject(fetchedConfig);
            // optInt returns 0 when ret_code is missing or not numeric, which lands in the "10007"
            // branch below.
            int resultCode = responseJson.optInt("ret_code");
            duration = SystemClock.elapsedRealtime() - startTime;
            Logger.d(logTag, appId + "#getConfigsFromCloud Get configs success and result = " + resultCode);

            // Only 10000 returns the JSON; 10008 and 10010 are reported under their own codes, any
            // other value under "10007", and all of these return null.
            if (resultCode == 10000) {
                StatsReporter.reportCloudConfigResult(ctx, "10000", triggerAction, duration);
                return responseJson;
            } else if (resultCode == 10008) {
                StatsReporter.reportCloudConfigResult(ctx, "10008", triggerAction, duration);
            } else if (resultCode == 10010) {
                StatsReporter.reportCloudConfigResult(ctx, "10010", triggerAction, duration);
            } else {
                StatsReporter.reportCloudConfigResult(ctx, "10007", triggerAction, duration);
            }
            return null;
        } catch (Exception e) {
            Logger.d(logTag, "Exception = " + e);
            StatsReporter.reportCloudConfigResult(ctx, "1004", triggerAction, duration);
            return null;
        }
    }

    /**
     * Makes at most three attempts, passing 30000 ms values to CloudHttpUtils.postRequest. Only
     * IOException leads to a retry, after a random sleep of 0 to 9999 ms; any other exception
     * escapes through fetchConfig to its caller. Returns null once all three attempts have failed.
     */
    private UrlResponse postWithRetry(String url, Map<String, String> params) {
        int tryCount = 0;
        int maxTryCount = 3;
        while (tryCount < maxTryCount) {
            try {
                return CloudHttpUtils.postRequest(url, params, 30000, 30000);
            } catch (IOException e) {
                tryCount++;
                Logger.e(logTag, "doRetryPost(): URL: " + url + ", Retry count:" + tryCount + " and exception:" + e.toString());
                try {
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10000));
                } catch (Exception e2) {
                }
            }
        }
        return null;
    }

    /**
     * The empty appId makes buildRequestParams fall back to AppIdentity.getAppId.
     */
    private Map<String, String> buildDefaultParams(Context ctx) {
        return buildRequestParams(ctx, "");
    }

    /**
     * Returns null when encoding yields an empty string or any field throws.
     */
    public static Map<String, String> buildRequestParams(Context ctx, String appId) {
        // Wire format: a single form field "params" whose value is a JSON object holding the
        // encoded field bundle under "s".
        Map<String, String> urlParams = new HashMap<>();
        JSONObject requestJson = new JSONObject();
        try {
            JSONObject paramJson = new JSONObject();

            Resources res = ctx.getResources();
            paramJson.put("app_pkg", AppIdentity.getPackageName(ctx));
            // An empty appId, as sent by buildDefaultParams, falls back to AppIdentity.getAppId(ctx).
            paramJson.put("app_id", TextUtils.isEmpty(appId) ? AppIdentity.getAppId(ctx) : appId);
            paramJson.put("app_ver", AppIdentity.getAppVerCode(ctx));
            paramJson.put("sdk_ver", AppIdentity.getSdkVerName());
            paramJson.put("sdk_ver_c", AppIdentity.getSdkVerCode());
            paramJson.put("is_plat_app", AppIdentity.isPlatformApp());
            paramJson.put("release_channel", AppIdentity.getReleaseChannel());
            paramJson.put("uid", AppIdentity.getUserId());
            paramJson.put("config_version", MediationCloudConfig.getConfigVersion());
            // A JSONException or runtime exception from buildLocationJson is caught below and
            // turns the whole result into null.
            paramJson.put("geo", buildLocationJson());
            paramJson.put("device_id", DeviceHelper.getOrCreateDeviceId(ctx));
            // beyla_id is added only when a helper is configured; if AppContextHolder.sdkConfig is
            // null the NullPointerException is caught below and null is returned.
            IBeylaIdHelper beylaIdHelper = AppContextHolder.sdkConfig.getBeylaIdHelper();
            if (beylaIdHelper != null) {
                paramJson.put("beyla_id", beylaIdHelper.getBeylaId());
            }
            paramJson.put("android_id", DeviceHelper.getAndroidID(ctx));
            paramJson.put("gaid", DeviceHelper.getGAID(ctx));
            paramJson.put("sim_country", Utils.getSimCountryIso(ctx));
            paramJson.put("os_type", "android");
            paramJson.put("os_version", Build.VERSION.SDK_INT);
            paramJson.put("screen_width", res.getDisplayMetrics().widthPixels);
            paramJson.put("screen_height", res.getDisplayMetrics().heightPixels);
            paramJson.put("brand", Build.BRAND);
            paramJson.put("manufacturer", Build.MANUFACTURER);
            paramJson.put("device_model", Build.MODEL);
            paramJson.put("country", res.getConfiguration().locale.getCountry());
            paramJson.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH));
            paramJson.put("lang", res.getConfiguration().locale.getLanguage());
            paramJson.put("dpi", res.getDisplayMetrics().densityDpi);
            paramJson.put("sim_count", DeviceHelper.supportSimCount(ctx));
            paramJson.put("sim_active_cnt", DeviceHelper.activeSimCount(ctx));
            // ts is wall-clock milliseconds at the moment the body is built, unlike the
            // elapsedRealtime durations in fetchConfig.
            paramJson.put("ts", System.currentTimeMillis());
            paramJson.put("ram_avail_size", DeviceHelper.getAvailMemory(ctx));
            paramJson.put("ram_total_size", DeviceHelper.getTotalMemory());
            paramJson.put("device_cpu_abi", Build.CPU_ABI);

            Logger.d(logTag, "createCloudReqBody postParams = " + paramJson.toString());
            // An empty encoding aborts the request with null, which fetchConfig reports as "1000".
            String encodedParams = DecorativePacket.encodePacketBase64(paramJson.toString());
            if (TextUtils.isEmpty(encodedParams)) {
                return null;
            }
            requestJson.put("s", encodedParams);
        } catch (Exception e) {
            Logger.d(logTag, "error = " + e);
            return null;
        }
        urlParams.put("params", requestJson.toString());
        Logger.d(logTag, "createCloudReqBody encoded postParams = " + urlParams.toString());
        return urlParams;
    }

    /**
     * Adds lat and lon only when a location is available; Float.valueOf throws
     * NumberFormatException on a non-numeric string, which buildRequestParams catches and turns
     * into null.
     */
    private static JSONObject buildLocationJson() throws JSONException {
        JSONObject locationJson = new JSONObject();
        Pair<String, String> location = MixLocationManager.getInstance().getLocation();
        if(location != null) {
            locationJson.put("lat", Float.valueOf(location.first));
            locationJson.put("lon", Float.valueOf(location.second));
        }
        // station is written even when there is no location, so geo always has at least this key.
        locationJson.put("station", AdshonorSettings.getBaseStations());
        return locationJson;
    }

    private String resolveConfigHost(Context context) {
        if (devModeFlag == null) {
            devModeFlag = DevModeChecker.isDevMode(context);
            Logger.d(logTag, "#getConfigHost init isDevMode = " + devModeFlag);
        }
        // Unboxing is safe here because devModeFlag was filled above when it was null.
        return devModeFlag ? testHost : prodHost;
    }
}
