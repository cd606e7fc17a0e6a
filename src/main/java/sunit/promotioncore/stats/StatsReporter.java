/*
 * Sends promotion analytics events. Each report method builds the shared parameter set, adds its
 * own fields and sends them under a fixed event name. Every report method catches all exceptions
 * and only logs them, so a stats failure never reaches the caller. reportPullResult also turns the
 * request duration into a bucket label using timeScopes.
 */
package sunit.promotioncore.stats;

import android.content.Context;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class StatsReporter {
    /**
     * Bucket boundaries in seconds, passed to StatsUtils.getTimeScope together with the duration
     * converted to seconds.
     */
    public static final float[] timeScopes = new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};

    public static void reportDownloadArrived(final Context context, final String packageName) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            sendEvent("SDK_SI_DOWNLOAD_ARRIVED", param);
            Logger.d("SP.Stats", "#collectDownloadArrived: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectDownloadArrived: e" + e);
        }
    }

    public static void reportInstallationShow(Context context, String packageName) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            sendEvent("SDK_SI_INSTALLATION_SHOW", param);
            Logger.d("SP.Stats", "#collectInstallationShow: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectInstallationShow: e" + e);
        }
    }

    /**
     * Unlike the other installation events it carries no game_package; the caller's reason goes
     * into result.
     */
    public static void reportInstallationShowFailed(Context context, String reason) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("result", reason);
            sendEvent("SDK_SI_INSTALLATION_SHOW_FAILED", param);
            Logger.d("SP.Stats", "#collectInstallationShowFailed: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectInstallationShowFailed: e" + e);
        }
    }

    public static void reportInstallationSuccess(Context context, String packageName) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            sendEvent("SDK_SI_INSTALLATION_SUCCESS", param);
            Logger.d("SP.Stats", "#collectInstallationSuccess: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectInstallationSuccess: e" + e);
        }
    }

    /**
     * pve_id is the listener's session id, which matches the value sent by reportDownloadFinish
     * for the same manager.
     */
    public static void reportDownloadStart(final Context context, String sessionId, String packageName) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            param.put("pve_id", sessionId);
            sendEvent("SDK_SI_DOWNLOAD_START", param);
            Logger.d("SP.Stats", "#collectDownloadStart: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectDownloadStart: e" + e);
        }
    }

    /**
     * result holds whatever click outcome string the caller passes in.
     */
    public static void reportInstallationClick(Context context, String packageName, String installationClickResult) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            param.put("result", installationClickResult);
            sendEvent("SDK_SI_INSTALLATION_CLICK", param);
            Logger.d("SP.Stats", "#collectInstallationClick: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectInstallationClick: e" + e);
        }
    }

    /**
     * result is "success" or "failed", taken from the download callback's isOk.
     */
    public static void reportDownloadFinish(Context context, String sessionId, String packageName, boolean success) {
        try {
            HashMap<String, String> param = buildCommonParams(context);
            param.put("game_package", packageName);
            param.put("pve_id", sessionId);
            param.put("result", success ? "success" : "failed");
            sendEvent("SDK_SI_DOWNLOAD_FINISH", param);
            Logger.d("SP.Stats", "#collectDownloadFinish: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectDownloadFinish: e" + e);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so these common keys come first and each method's own
     * keys follow, also in the logged string. time is the wall-clock milliseconds at the moment of
     * building. Failures here are caught by the calling report method.
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("app_id", AppInfoUtil.getAppId(context));
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("country", CommonUtils.getCountry(context));
        param.put("pkg_name", context.getPackageName());
        param.put("version_name", AppInfoUtil.getAppVerName(context));
        param.put("sdk_version_name", "1.0.0");
        return param;
    }

    /**
     * Every report method funnels through here, so a change of event sink affects all events at
     * once.
     */
    public static void sendEvent(String eventName, HashMap<String, String> param) {
        BeylaEventUtil.onEventWithParam(eventName, param, true);
    }

    public static void reportPullResult(Context context, String result, long duration) {
        try {
            // durations outside 0..2 minutes are reported as -1
            if (duration < 0 || duration > 120000L) {
                duration = -1;
            }
            // The clamp runs before the parameters are built, so an out-of-range value never
            // reaches getTimeScope.
            HashMap<String, String> param = buildCommonParams(context);
            param.put("result", result);
            // m is fixed to "silent_download" for every pull result sent from here.
            param.put("m", "silent_download");
            param.put("network", StatsUtils.getNetwork(NetUtils.checkConnected(context)));
            // For example, 2500 ms becomes 2.5 f seconds and is matched against timeScopes.
            // Exactly 120000 ms passes the clamp as 120 s, above the largest boundary of 50. A
            // clamped value is sent as the literal "-1".
            param.put("duration", duration == -1 ? "-1" : StatsUtils.getTimeScope(duration * 1f / 1000, timeScopes));
            sendEvent("CFG_PullResult", param);
            Logger.d("SP.Stats", "#collectPullResult: " + param.toString());
        } catch (Exception e) {
            Logger.e("SP.Stats", "#collectPullResult: e" + e);
        }
    }
}
