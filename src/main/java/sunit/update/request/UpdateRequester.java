/*
 * Posts this app's id, package, version code, language and country as JSON to the update endpoint.
 * It classifies the outcome into a result code, reports that code with the elapsed time, and
 * returns the parsed answer. parseResult then checks the answer's own code and extracts the data
 * object.
 */
package sunit.update.request;

import android.content.Context;
import android.os.SystemClock;

import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.io.IOException;

import org.json.JSONObject;

import sunit.update.stats.PullStats;

/**
 * Asks the game server whether a newer version of this app exists; the pull result is reported.
 */
public class UpdateRequester {
    public static final String REQUEST_URL = "https://api.gamehub.example/game/sdkGameUpdate";

    /** The server's whole answer when it came with status 200 and parses, else null. */
    public JSONObject request(Context context) {
        // elapsedRealtime is monotonic, so a wall-clock change does not distort the reported cost.
        long start = SystemClock.elapsedRealtime();
        String result;
        JSONObject answer = null;
        try {
            JSONObject body = new JSONObject();
            body.put("appId", AppInfoUtil.getAppId(context));
            body.put("pkgName", context.getPackageName());
            body.put("versionCode", String.valueOf(AppInfoUtil.getAppVerCode(context)));
            body.put("lang", CommonUtils.getLanguage(context));
            body.put("country", CommonUtils.getCountry(context));
            // Each of the two limits is 15000 ms.
            UrlResponse response = HttpUtils.postJSON(REQUEST_URL, body.toString().getBytes("UTF-8"), 15000, 15000);
            if (response.getStatusCode() != 200) {
                // For example, status 503 gives "1002_503". An empty or blank body gives "1003".
                result = "1002_" + response.getStatusCode();
            } else if (NetUtils.isBlank(response.getContent())) {
                result = "1003";
            } else {
                // If the content does not parse, the exception skips both assignments, leaving
                // answer null and result "1004".
                answer = new JSONObject(response.getContent());
                result = "200";
            }
        } catch (IOException e) {
            // Catches I/O failures of the post and of the encoding; any other exception, such as a
            // JSON failure, falls to "1004".
            result = "1001";
        } catch (Exception e) {
            result = "1004";
        }
        Logger.d("UpdateRequester", "#request result " + result + ": " + answer);
        // Reported on every path, including failures, before returning.
        PullStats.reportPullResult(context, result, SystemClock.elapsedRealtime() - start);
        return answer;
    }

    /** The answer's data, {isUpgrade, upgradeInfo}, when its code is 200; else null. */
    public static JSONObject parseResult(JSONObject answer) {
        // optInt gives 0 when "code" is missing, so such an answer also yields null.
        if (answer == null || answer.optInt("code") != 200) {
            return null;
        }
        return answer.optJSONObject("data");
    }
}
