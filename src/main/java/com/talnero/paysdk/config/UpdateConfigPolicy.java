/*
 * Decides whether the cloud config of a given type is due for refresh. It compares the current
 * time with a timestamp that recordUpdateTime stores in preferences for each type. The key
 * combines a fixed prefix, the build type and the type number, so each build type keeps its own
 * schedule.
 */
package com.talnero.paysdk.config;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.prefs.PreferenceStore;
import com.talnero.paysdk.preload.config.ConfigBean;

public class UpdateConfigPolicy {
    private static String updateTimeKey = "spCloudConfigUpdateTime";
    private ConfigBean intervalProvider;

    public UpdateConfigPolicy(ConfigBean configBean) {
        this.intervalProvider = configBean;
    }

    public static void recordUpdateTime(int type) {
        PreferenceStore.putLong(buildUpdateKey(type), System.currentTimeMillis());
    }

    private static String buildUpdateKey(int type) {
        return updateTimeKey + ConfigUrlManager.getBuildType() + type;
    }

    public boolean isUpdateDue(int type) {
        final long startTime = PreferenceStore.getLong(buildUpdateKey(type));
        final long currentTime = System.currentTimeMillis();
        Logger.d("SPUpdateConfigPolicy", "type=" + type + " startTime=" + startTime
                + " currentTime=" + currentTime + " updateInterval=" + (this.intervalProvider != null ? this.intervalProvider.getUpdateInterval(type) * 1000l : 0));
        // The ConfigBean interval is in seconds and is converted to milliseconds, so 3600 means
        // due after 3,600,000 ms; with no ConfigBean the threshold is 0, so an update is always
        // due.
        return currentTime - startTime >= (this.intervalProvider != null ? this.intervalProvider.getUpdateInterval(type) * 1000l : 0);
    }
}
