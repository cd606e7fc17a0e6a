/*
 * Fetches the promoted-game configuration with one JSON POST describing the host app, user and
 * device. It returns the parsed response only when both the HTTP status and the body's "code"
 * field are 200. Every failure path before that, and success, is reported to StatsReporter with a
 * result code and the time elapsed since the call began. Retries and sleeps make the call block
 * the calling thread for a long time.
 */
package sunit.promotionvideo.item;

import android.content.Context;
import android.os.SystemClock;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;
import com.talnero.data.GameSettings;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.promotionvideo.stats.StatsReporter;
import sunit.promotionvideo.util.LogUtils;

public class GameVideoAdRequester {

    /**
     * Static, so once requestGameInfo switches it to the development endpoint, the change holds
     * for every later call in the process.
     */
    public static String requestUrl = "https://api.videopromo.example/game/sdkGameVideoAd";

    public GameVideoAdRequester() {
    }

    public JSONObject requestGameInfo(Context context) {
        long startRequest = SystemClock.elapsedRealtime();
        // The environment defaults to "release"; only a stored "dev", in any letter case, changes
        // the endpoint.
        String environment = new Settings(context, "3b4659df5e461c5e625a2c19a9797afc").get("h", "release");
        if ("dev".equalsIgnoreCase(environment)) {
            requestUrl = "https://api-dev.videopromo.example/game/sdkGameVideoAd";
        }

        String host = requestUrl;
        String packageName = context.getPackageName();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("appId", AppInfoUtil.getAppId(context));
            requestBody.put("versionCode", String.valueOf(AppInfoUtil.getAppVerCode(context)));
            requestBody.put("lang", CommonUtils.getLanguage(context));
            requestBody.put("country", CommonUtils.getCountry(context));
            requestBody.put("beylaId", BeylaIdHelper.getBeylaId());
            requestBody.put("deviceId", DeviceHelper.getOrCreateDeviceId(context));
            requestBody.put("userId", GameSettings.getUserId());
            requestBody.put("pkgName", AppInfoUtil.getPackageName(context));
            requestBody.put("sdkVersionCode", String.valueOf(AppInfoUtil.getSdkVerCode()));
        } catch (JSONException e) {
            // Any JSONException drops the whole body; it is then reported as "1000" without a
            // network call.
            requestBody = null;
        }
        Logger.i("VP.Request", "host: " + host + "\nRequestBody : " + (requestBody == null ? "" : requestBody.toString()));

        String jsonStr;
        if (requestBody == null) {
            Logger.d("VP.Request", packageName + "#request createCloudReqBody failed");
            StatsReporter.reportPullResult(context, "1000", SystemClock.elapsedRealtime() - startRequest);
            return null;
        }

        UrlResponse urlResponse = null;
        int retryNum = 0;
        jsonStr = requestBody.toString();
        // Makes up to three attempts, and only IOException leads to a retry. Each failure sleeps a
        // random 0 to 9999 ms, seeded from the clock, including after the third failure. Every
        // attempt passes 30000 ms for both timeout arguments.
        while (retryNum < 3) {
            try {
                urlResponse = HttpUtils.postJSON(requestUrl, jsonStr.getBytes("utf-8"), 30000, 30000);
                break;
            } catch (IOException e) {
                retryNum++;
                Logger.e("VP.Request", "doRetryPost(): URL: " + requestUrl + ", Retry count:" + retryNum + " and exception:" + e.toString());

                Random rn = new Random(System.currentTimeMillis());
                int random = rn.nextInt(10000);

                try {
                    Thread.sleep(random);
                } catch (Exception e1) {

                }
            }
        }

        // Null here means every attempt threw; this is reported as "1001".
        if (urlResponse == null) {
            Logger.d("VP.Request", "#request getUrlResponse failed");
            StatsReporter.reportPullResult(context, "1001", SystemClock.elapsedRealtime() - startRequest);
            return null;
        }
        // The interval reported from here on includes all retries and sleeps.
        long requestInterval = SystemClock.elapsedRealtime() - startRequest;
        if (urlResponse.getStatusCode() != 200) {
            Logger.d("VP.Request", LogUtils.newBuilder("#getGameInfo failed and status code = ").append(urlResponse.getStatusCode()).toString());
            // The status is appended to the code, so a 503 is reported as "1002_503".
            StatsReporter.reportPullResult(context, "1002_" + urlResponse.getStatusCode(), requestInterval);
            return null;
        }
        String content = urlResponse.getContent();
        if (!NetUtils.isBlank(content)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                // optInt gives 0 when "code" is absent; any code other than 200 returns null
                // without a stats report.
                int result = jsonObject.optInt("code");
                Logger.d("VP.Request", "#getGameInfo Get success and result = " + result);
                if (result == 200) {

                    Logger.i("VP.Request", "jsonObject = " + jsonObject);
                    StatsReporter.reportPullResult(context, "200", requestInterval);
                    return jsonObject;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Malformed JSON lands here and is reported as "1004"; a blank body takes the
                // "1003" branch below instead.
                Logger.d("VP.Request", "Exception = " + e);
                StatsReporter.reportPullResult(context, "1004", requestInterval);
                return null;
            }
        } else {
            Logger.d("VP.Request", "#getGameInfo The json is empty.");
            StatsReporter.reportPullResult(context, "1003", requestInterval);
            return null;
        }
    }
}
