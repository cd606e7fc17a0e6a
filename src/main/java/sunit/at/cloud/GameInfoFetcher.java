/*
 * Builds a JSON description of the app, device and user, posts it to the game-info endpoint with
 * up to three attempts, and returns the parsed response only when the HTTP status and the body's
 * "code" field are both 200. Every other path returns null, so callers need only a null check.
 * Most failures also report an outcome code and the elapsed time to StatsReporter: "1000" for a
 * body that could not be built, "1001" when no response arrived, "1002_<status>", "1003" for an
 * empty body and "1004" for an unparseable one.
 */
package sunit.at.cloud;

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

import sunit.at.stats.StatsReporter;

public class GameInfoFetcher {

    /**
     * Static and mutable: once the "dev" setting is seen, requestGameInfo overwrites this URL for
     * the rest of the process, even if the setting later returns to another value.
     */
    public static String gameInfoUrl = "https://api.funcball.example/game/sdkGameFuncBall";
    public GameInfoFetcher() {
    }

    public JSONObject requestGameInfo(Context context) {
        long start = SystemClock.elapsedRealtime();
        // The "h" setting defaults to "release"; only a case-insensitive "dev" switches to the dev
        // host.
        if ("dev".equalsIgnoreCase(new Settings(context, "3b4659df5e461c5e625a2c19a9797afc").get("h", "release"))) {
            gameInfoUrl = "https://api-dev.funcball.example/game/sdkGameFuncBall";
        }
        String gameUrl = gameInfoUrl;
        String tag = context.getPackageName();

        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("appId", AppInfoUtil.getAppId(context));
            body.put("pkgName", AppInfoUtil.getPackageName(context));
            body.put("versionCode", String.valueOf(AppInfoUtil.getAppVerCode(context)));
            body.put("sdkVersionCode",  String.valueOf(AppInfoUtil.getSdkVerCode()));
            body.put("lang", CommonUtils.getLanguage(context));
            body.put("country", CommonUtils.getCountry(context));

            body.put("beylaId", BeylaIdHelper.getBeylaId());
            body.put("deviceId", DeviceHelper.getOrCreateDeviceId(context));
            body.put("userId", GameSettings.getUserId());
            // The version code of one specific installed package; hasShareit is derived from it as
            // true only when the value is above 0.
            int shareItVc = CommonUtils.getVersionCodeByPkgName(context, "com.lenovo.anyshare.gps");
            body.put("hasShareit", shareItVc > 0);
            body.put("shareit_vc", shareItVc);
        } catch (JSONException e) {
            // Any failed put discards the whole body, which leads to the "1000" report below.
            body = null;
        }

        // Logs the full request body, including the device and user identifiers.
        Logger.i("AT.Request", "host: " + gameUrl + "\nRequestBody : " + (body == null ? "" : body.toString()));
        if (body == null) {
            Logger.d("AT.Request", tag + "#request createCloudReqBody failed");
            StatsReporter.collectPullResult(context, "1000", SystemClock.elapsedRealtime() - start);
            return null;
        }
        String content = body.toString();

        // Only IOException causes a retry; after the third failure response stays null. The random
        // sleep also runs after the last failure, and Random is reseeded from the clock on each
        // attempt.
        int retryCount = 0;
        UrlResponse response = null;
        // Up to 3 attempts, sleeping a random time below 10s after each failure
        while (retryCount < 3) {
            try {
                // The body is sent as UTF-8 bytes; both 30000 values are timeouts handed to
                // HttpUtils.
                response = HttpUtils.postJSON(gameUrl, content.getBytes("utf-8"), 30000, 30000);
                break;
            } catch (IOException e) {
                retryCount++;
                Logger.e("AT.Request", "doRetryPost(): URL: " + gameUrl + ", Retry count:" + retryCount + " and exception:" + e.toString());
                try {
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10000));
                } catch(Exception ign) {

                }
            }
        }

        if (response == null) {
            Logger.d("AT.Request", "#request getUrlResponse failed");
            StatsReporter.collectPullResult(context, "1001", SystemClock.elapsedRealtime() - start);
            return null;
        }
        // Measured after the loop, so the cost includes every retry, timeout and sleep.
        long cost = SystemClock.elapsedRealtime() - start;

        if (response.getStatusCode() != 200) {
            Logger.d("AT.Request", "#getGameInfo failed and status code = " + response.getStatusCode());
            // The status is embedded in the report code, so a 404 is reported as "1002_404".
            StatsReporter.collectPullResult(context, "1002_" + response.getStatusCode(), cost);

            return null;
        }
        content = response.getContent();
        if (NetUtils.isBlank(content)) {
            Logger.d("AT.Request", "#getGameInfo The json is empty.");
            StatsReporter.collectPullResult(context, "1003", cost);

            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when "code" is missing or not numeric, so such a body returns null; a
            // parsed body with a code other than 200 returns without a stats report.
            int result = jsonObject.optInt("code");
            Logger.d("AT.Request", "#getGameInfo Get success and result = " + result);
            if (result == 200) {
                Logger.i("AT.Request", "jsonObject = " + jsonObject);
                StatsReporter.collectPullResult(context, "200", cost);
                return jsonObject;
            }
            return null;
        } catch (Exception e) {
            // Reached when the content is not a JSON object, for example an HTML error page.
            Logger.d("AT.Request", "Exception = " + e);
            StatsReporter.collectPullResult(context, "1004", cost);

            return null;
        }
    }
}
