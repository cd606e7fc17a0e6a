/*
 * Carries the two start delays the caller chose. Through storeData, it also saves the SDK's ids in
 * preferences for later trade orders.
 */
package com.talnero.paysdk.pay.entry;

import android.app.Application;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.data.GameSettings;
import com.talnero.paysdk.prefs.PreferenceStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * How the pay client starts: after initDelay ms, with the cloud config fetched preloadDelay ms
 * later (5000 when not positive).
 */
public class SPInitPara {
    private final long initDelay;
    private final long preloadDelay;

    /**
     * Both delays are stored as given; this class neither checks nor replaces them.
     */
    public SPInitPara(long initDelay, long preloadDelay) {
        this.initDelay = initDelay;
        this.preloadDelay = preloadDelay;
    }

    public long getInitDelay() {
        return initDelay;
    }

    public long getPreloadDelay() {
        return preloadDelay;
    }

    /** Keeps the SDK's ids as "sunit_extra_info", which trade orders add to their risk control info. */
    public void storeData(Application application, boolean setSunitExtraInfo) {
        // Nothing is saved when the flag is false, so any earlier saved value stays as it was.
        if (setSunitExtraInfo) {
            Map<String, String> info = new HashMap<>();
            // Each id sits under its own key inside one JSON object, which is stored as text.
            info.put("beyla_id", BeylaIdHelper.getBeylaId());
            info.put("user_id", GameSettings.getUserId());
            PreferenceStore.putString("sunit_extra_info", new JSONObject(info).toString());
        }
    }
}
