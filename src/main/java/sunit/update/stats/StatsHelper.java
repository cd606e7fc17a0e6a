/*
 * Holds the single IStats sink that every reporter in this package dispatches through.
 */
package sunit.update.stats;

import android.content.Context;
import android.util.Log;

import com.talnero.update.openapi.IStats;

import java.util.HashMap;

public class StatsHelper {
    public static IStats stats;

    public static void init(IStats stats) {
        Log.d("Update.StatsHelper", String.format("#init TIMESTAMP[%s]", System.currentTimeMillis()));
        StatsHelper.stats = stats;
    }

    public static void dispatchEvent(Context context, String eventId, HashMap<String, String> params) {
        IStats stats = StatsHelper.stats;
        // Events sent before init, or after init with null, are dropped.
        if (stats != null) {
            stats.onEvent(context, eventId, params);
        }
    }
}
