/*
 * Passes rewarded-ad calls on to AdMediation, where readiness depends on the unit alone, and
 * records each badge show as an event. The one-argument badge call passes an empty id array, which
 * joins to an empty reward_ids value.
 */
package com.talnero.ads.ad;

import android.text.TextUtils;

import com.talnero.ads.base.AdMediation;
import com.talnero.ads.data.MediationCloudConfig;
import com.talnero.openapi.BeylaEventUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** The game's rewarded API. */
public class RewardedAd {
    public static boolean isAdReady(String unitId, String scene, String subPortal) {
        return AdMediation.isReady(unitId);
    }

    public static void showAd(String unitId, IAdShowListener listener) {
        AdMediation.show(unitId, listener);
    }

    public static void loadAd(String unitId) {
        AdMediation.load(unitId);
    }

    public static void showRewardedBadgeView(String scene) {
        showRewardedBadgeView(scene, new String[0]);
    }

    /**
     * The game shows a reward badge in the scene, for the reward ids given: recorded with whether
     * a rewarded ad of the layer config is ready.
     */
    public static void showRewardedBadgeView(String scene, String[] ids) {
        boolean ready = false;
        List<String> units = MediationCloudConfig.getLayerIdMap().get("rwd");
        // has_ad becomes true if any unit in the layer map's rwd list has a valid cached ad. With
        // no such list the loop never runs, and has_ad stays false.
        for (int i = 0; units != null && i < units.size(); i++) {
            ready |= AdMediation.isReady(units.get(i));
        }
        // The LinkedHashMap keeps the parameters in the order they are put: scene, reward_ids,
        // has_ad. For example, ids {"a","b"} join to "a,b".
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("scene", scene);
        params.put("reward_ids", TextUtils.join(",", ids));
        params.put("has_ad", String.valueOf(ready));
        BeylaEventUtil.onEventWithParam("AD_RewardedBadgeShow", params, false);
    }
}
