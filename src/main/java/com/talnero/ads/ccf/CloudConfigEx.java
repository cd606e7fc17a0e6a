/*
 * Defines where synced config values go and supplies one store for them: the "ad_cloud_config"
 * settings file, opened afresh on each call. Because the group is dropped, a key written under two
 * groups keeps only the value written last.
 */
package com.talnero.ads.ccf;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

public class CloudConfigEx {
    /** Where CloudConfigManager keeps the synced config. */
    public interface ICloudConfigListener {
        void setConfig(Context context, String group, String key, String value);

        String getStringConfig(Context context, String key, String defaultValue);

        long getLongConfig(Context context, String key, long defaultValue);
    }

    /**
     * The store of the synced ad config, in the app's settings. Values are kept by key alone: the
     * group only tells who wrote them.
     */
    public static class Store implements ICloudConfigListener {
        private static Settings settings(Context context) {
            return new Settings(context, "ad_cloud_config");
        }

        @Override
        public void setConfig(Context context, String group, String key, String value) {
            settings(context).set(key, value);
        }

        @Override
        public String getStringConfig(Context context, String key, String defaultValue) {
            return settings(context).get(key, defaultValue);
        }

        @Override
        public long getLongConfig(Context context, String key, long defaultValue) {
            // Longs are kept as text, so the default is turned into text and an absent key parses
            // back to it: default 60 gives "60", then 60. A stored value that is not a whole
            // number makes parseLong throw.
            return Long.parseLong(settings(context).get(key, String.valueOf(defaultValue)));
        }
    }
}
