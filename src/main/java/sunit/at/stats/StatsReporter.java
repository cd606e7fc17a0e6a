/*
 * Builds and sends the float ball's analytics events. Every event starts from the common app and
 * device parameters. Item events add the session id and, when an app is given, its package and
 * jump type. Each event is written to the debug log before it is handed to FloatBallUtils for
 * sending. sessionId and ballShowTime are public static state that code elsewhere sets; the events
 * here only read sessionId.
 */
package sunit.at.stats;

import android.content.Context;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sunit.at.appinfo.AppInfo;
import sunit.at.appinfo.AssistiveItem;

/**
 * The float ball's events. "sid" is the session of the latest menu expand.
 */
public class StatsReporter {
    private static final String TAG = "AT.Stats";

    /**
     * Sent as "sid" in every item event; it stays empty until something assigns it.
     */
    public static String sessionId = "";
    /** When the menu last expanded, in ms; 0 before the first expand. */
    public static long ballShowTime;
    /** Duration bucket bounds in seconds, ascending, for StatsUtils.getTimeScope. */
    public static final float[] durationScaleSteps = {1f, 2f, 3f, 5f, 10f, 20f, 30f, 60f, 120f, 300f, 600f};

    /**
     * A LinkedHashMap keeps the keys in insertion order, so the logged parameters always read in
     * the same order.
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pkg_name", context.getPackageName());
        params.put("app_id", AppInfoUtil.getAppId(context));
        params.put("version_name", AppInfoUtil.getAppVerName(context));
        params.put("sdk_version_name", AppInfoUtil.getSdkVerName());
        params.put("country", CommonUtils.getCountry(context));
        params.put("device_id", DeviceHelper.getOrCreateDeviceId(context));
        return params;
    }

    /** The item ids in the order shown, as a JSON array. */
    public static String ballItemsToJson(List<AssistiveItem> items) {
        // A null list gives "[]"; items are put in list order.
        JSONArray array = new JSONArray();
        if (items != null) {
            for (AssistiveItem item : items) {
                array.put(item.itemId);
            }
        }
        return array.toString();
    }

    public static void collectBallClicked(Context context, String funcType, AppInfo app) {
        send(context, "AT_BALL_CLICK", itemParams(context, funcType, app));
    }

    public static void collectBallShow(Context context, String funcType, AppInfo app) {
        send(context, "AT_BALL_SHOW", itemParams(context, funcType, app));
    }

    public static void collectBallShowFailed(Context context, String funcType, AppInfo app, String reason) {
        HashMap<String, String> params = itemParams(context, funcType, app);
        params.put("reason", reason);
        send(context, "AT_BALL_SHOW_FAILED", params);
    }

    public static void reportPromoteSwitch(Context context, String funcType, AppInfo app) {
        send(context, "AT_PROMOTE_SWITCH", itemParams(context, funcType, app));
    }

    public static void reportPromoteError(Context context, String funcType, AppInfo app, String reason) {
        HashMap<String, String> params = itemParams(context, funcType, app);
        params.put("reason", reason);
        send(context, "AT_PROMOTE_ERROR", params);
    }

    /** result: "200", or the failure code of the fetch; cost in ms. */
    public static void collectPullResult(Context context, String result, long cost) {
        HashMap<String, String> params = buildCommonParams(context);
        params.put("result", result);
        params.put("duration", StatsUtils.getTimeScope(cost / 1000f, durationScaleSteps));
        send(context, "AT_CFG_PullResult", params);
    }

    /**
     * Builds a new map on every call, so callers may add keys such as "reason" without touching
     * other events. With a null app, gamePackage and jumpType are left out.
     */
    private static HashMap<String, String> itemParams(Context context, String funcType, AppInfo app) {
        HashMap<String, String> params = buildCommonParams(context);
        params.put("sid", sessionId);
        params.put("funcType", funcType);
        if (app != null) {
            params.put("gamePackage", app.packageName);
            params.put("jumpType", String.valueOf(app.jumpType));
        }
        return params;
    }

    /**
     * Logs before sending, so a failing send still leaves the event in the log.
     */
    private static void send(Context context, String event, HashMap<String, String> params) {
        Logger.d(TAG, event + ": " + params);
        FloatBallUtils.sendStatsEvent(context, event, params);
    }
}
