/*
 * Logs each event and, only while Logger.isDebugging is true, passes it as a one-element list to
 * BaseStats for a test toast. params is printed through string concatenation, so a null map logs
 * as "null".
 */
package com.talnero.openapi;

import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.appertizers.Logger;

import java.util.Collections;
import java.util.HashMap;

/**
 * The SDK's one event sink: every part's stats end here. Each event is recorded with its
 * parameters through the Logger (tag "Beyla"); while debugging it is also shown as a test toast.
 */
public class BeylaEventUtil {
    public static final String TAG = "Beyla";

    public static void onEventWithParam(String eventName, HashMap<String, String> params, boolean realtime) {
        Logger.i(TAG, eventName + " " + params);
        if (Logger.isDebugging()) {
            BaseStats.showToastForTestUpload(Collections.singletonList(new EventEntity(eventName, params)));
        }
    }
}
