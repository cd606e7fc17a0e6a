/*
 * One shared reporter forwards pay events to BeylaEventUtil. report takes the app context from
 * ObjectStore and goes through reportWithContext, which drops every event while ConfigUrlManager
 * has stats turned off.
 */
package com.talnero.paysdk.internal.stats;

import android.content.Context;

import com.talnero.common.lang.ObjectStore;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.paysdk.config.ConfigUrlManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay client's own events, sent to the SDK's event sink with the page ("pve_cur") they come
 * from, while the cloud config leaves stats enabled.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(String event, String pveCur, Map<String, String> params) {
        reportWithContext(ObjectStore.getContext(), event, pveCur, params);
    }

    public void reportWithContext(Context context, String event, String pveCur, Map<String, String> params) {
        if (!ConfigUrlManager.getInstance().isStatsEnabled()) {
            return;
        }
        // Copying leaves the caller's map unchanged. A null map gives an event with only the page
        // parameter.
        HashMap<String, String> map = params == null ? new HashMap<>() : new HashMap<>(params);
        // Put last, so it replaces any pve_cur the caller passed.
        map.put("pve_cur", pveCur);
        BeylaEventUtil.onEventWithParam(event, map, false);
    }
}
