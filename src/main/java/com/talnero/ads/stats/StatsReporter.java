/*
 * The params sit in a LinkedHashMap, so the event carries result, portal and duration in that
 * order, with the duration as milliseconds in text.
 */
package com.talnero.ads.stats;

import android.content.Context;

import com.talnero.openapi.BeylaEventUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The ad SDK's stats. */
public class StatsReporter {
    /** The outcome of a cloud config fetch: its result code, what started it, how long it took. */
    public static void reportCloudConfigResult(Context context, String code, String portal, long durationMs) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("result", code);
        params.put("portal", portal);
        params.put("duration", String.valueOf(durationMs));
        BeylaEventUtil.onEventWithParam("AD_CloudConfigResult", params, false);
    }
}
