/*
 * Posts device and app details as JSON to the promotion endpoint. It returns the parsed response
 * only when both the HTTP status and the body's "code" field are 200. Each failure path reports a
 * pull result with a code and the elapsed time: 1000 when the body cannot be built, 1001 when
 * every post fails, 1002_<status> for a non-200 status, 1003 for an empty body and 1004 for
 * unparseable JSON. Success reports 200. doRetryPost makes up to three attempts with a random wait
 * after each failure.
 */
package sunit.promotioncore.manager;

import android.content.Context;
import android.os.SystemClock;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.data.GameSettings;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.promotioncore.stats.StatsReporter;

public class PromotionRequest {
    /**
     * This is the release endpoint; the dev endpoint replaces it only when the stored environment
     * setting asks for it.
     */
    public static String requestUrl = "https://api.gamehub.example/game/sdkGameSilentDownload";


    public JSONObject requestPromotion(Context context) {
        // elapsedRealtime is monotonic, so wall-clock changes during the request do not distort
        // the reported durations.
        long startTime = SystemClock.elapsedRealtime();
        Settings settings = new Settings(context, "3b4659df5e461c5e625a2c19a9797afc");

        // Defaults to "release" when nothing is stored. Only "dev", in any letter case, switches
        // the host.
        String environment = settings.get("h", "release");
        String url = requestUrl;
        if ("dev".equalsIgnoreCase(environment)) {
            url = "https://api-dev.gamehub.example/game/sdkGameSilentDownload";
        }

        String tag = context.getPackageName();
        JSONObject jsonBody = createRequestBody(context);
        Logger.i("Promotion.Request", "host: " + url + "\nRequestBody : " + (jsonBody == null ? "" : jsonBody.toString()));
        if (jsonBody == null) {
            Logger.d("Promotion.Request", tag + "#request createCloudReqBody failed");
            StatsReporter.reportPullResult(context, "1000", SystemClock.elapsedRealtime() - startTime);
            return null;
        }
        // A null response means every attempt threw an IOException or the retry wait was
        // interrupted.
        UrlResponse response = doRetryPost(url, jsonBody.toString());
        if (response == null) {
            Logger.d("Promotion.Request", "#request getUrlResponse failed");
            StatsReporter.reportPullResult(context, "1001", SystemClock.elapsedRealtime() - startTime);
            return null;
        }
        // Measured before the status and parse checks, so the reported duration covers the post
        // and its retries but not the JSON parsing below.
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (response.getStatusCode() != 200) {
            Logger.d("Promotion.Request", "#getGameInfo failed and status code = " + response.getStatusCode());
            StatsReporter.reportPullResult(context, "1002_" + response.getStatusCode(), duration);
            return null;
        }

        String jsonString = response.getContent();
        if (NetUtils.isBlank(jsonString)) {
            Logger.d("Promotion.Request", "#getGameInfo The json is empty.");
            StatsReporter.reportPullResult(context, "1003", duration);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.optInt("code");
            Logger.d("Promotion.Request", "#getGameInfo Get success and result = " + result);

            // A parsed body whose code is not 200 falls through and returns null without reporting
            // any pull result.
            if (result == 200) {
                Logger.i("Promotion.Request", "jsonObject = " + jsonObject);
                StatsReporter.reportPullResult(context, "200", duration);
                return jsonObject;
            }
        } catch (Exception e) {
            Logger.d("Promotion.Request", "Exception = " + e);
            StatsReporter.reportPullResult(context, "1004", duration);
        }

        return null;
    }

    /**
     * Returns the first response postJSON yields, whatever its status; only an IOException leads
     * to another attempt. A random sleep of 0 to just under 10,000 ms follows every failed
     * attempt, the third included, before null is returned. An interrupt during the sleep restores
     * the thread's interrupt flag and returns null at once.
     */
    private UrlResponse doRetryPost(String requestUrl, String requestBody) {
        Exception exception = null;
        int retryCount = 0;
        for (int i = 0; i < TRY_COUNT; i++) {
            try {
                return HttpUtils.postJSON(requestUrl, requestBody.getBytes("utf-8"), 30000, 30000);
            } catch (IOException e) {
                // handle exception below
                exception = e;
            }

            if (exception != null) {
                retryCount += 1;
                Logger.e("Promotion.Request", "doRetryPost(): URL: " + requestUrl + ", Retry count:" + retryCount + " and exception:" + exception.toString());
                try {
                    // random back-off before the next attempt
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(MAX_RETRY_DELAY));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                exception = null;
            }

        }
        return null;
    }

    private static final int TRY_COUNT = 3;
    private static final int MAX_RETRY_DELAY = 10 * 1000;

    /**
     * Returns null if any put throws JSONException, which requestPromotion reports as 1000.
     * versionCode and sdkVersionCode are sent as strings, not numbers.
     */
    private JSONObject createRequestBody(Context context) {
        JSONObject jsonReqBody = new JSONObject();
        try {
            String appId = AppInfoUtil.getAppId(context);
            jsonReqBody.put("appId", appId);
            jsonReqBody.put("pkgName", context.getPackageName());

            jsonReqBody.put("versionCode", String.valueOf(AppInfoUtil.getAppVerCode(context)));
            jsonReqBody.put("sdkVersionCode", String.valueOf(1));
            jsonReqBody.put("lang", CommonUtils.getLanguage(context));
            jsonReqBody.put("country", CommonUtils.getCountry(context));

            jsonReqBody.put("beylaId", BeylaIdHelper.getBeylaId());
            String deviceID = DeviceHelper.getOrCreateDeviceId(context);
            jsonReqBody.put("deviceId", deviceID);


            String userId = GameSettings.getUserId();
            jsonReqBody.put("userId", userId);

        } catch (JSONException e) {

            return null;
        }
        return jsonReqBody;
    }
}
