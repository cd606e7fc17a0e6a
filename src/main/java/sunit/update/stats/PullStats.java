/*
 * Reports how a config pull ended, with network state and a bucketed duration, to the stats sink
 * through StatsHelper. Every exception is swallowed.
 */
package sunit.update.stats;

import android.content.Context;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PullStats {

    public static void reportPullResult(Context context, String result, long cost) {
        try {
            float [] scopes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};
            // Cost is in milliseconds. Negative values or values above 120,000 are sent as -1.
            // Others are cut to whole seconds before bucketing, so 4,500 becomes 4.
            if (cost < 0 || cost > 120 * 1000) {
                cost = -1;
            }
            HashMap<String, String> map = new LinkedHashMap<>();
            map.put("m", "update");
            map.put("result", result);
            map.put("network", StatsUtils.getNetwork(NetUtils.checkConnected(context)));
            map.put("duration", cost == -1 ? "-1" : StatsUtils.getTimeScope(cost / 1000, scopes));

            Logger.d("HttpRequestStats", "collectPullResult: " + map.toString());
            sendEvent(context, "CFG_PullResult", map);
        } catch (Exception e) {
            // ignore all exceptions
        }
    }

    public static void sendEvent(Context context, String eventId, HashMap<String, String> map) {
        StatsHelper.dispatchEvent(context, eventId, map);
    }
}
