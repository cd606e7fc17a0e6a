/*
 * Keeps one shared SdkSettings whose Settings store, named "sdk_download", is built on first use
 * and then cached. String and int reads return the caller's default, and writes do nothing, while
 * ObjectStore has no context.
 */
package sunit.update.settings;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

public class SdkSettings {
    public Settings settings;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two.
     */
    public static SdkSettings getInstance() {
        if(instance == null) {
            synchronized (SdkSettings.class) {
                if (instance == null) {
                    instance = new SdkSettings();
                }
            }
        }
        return instance;
    }
    public static SdkSettings instance;

    /**
     * Synchronized so concurrent first calls build only one Settings; returns null without caching
     * anything until a context exists.
     */
    public final synchronized Settings getSettings() {
        if(ObjectStore.getContext() == null) {
            return null;
        }
        if(settings == null) {
            settings = new Settings(ObjectStore.getContext(),"sdk_download");
        }
        return settings;
    }

    public void putString(String key, String value) {
        Settings settings = getSettings();
        if(settings == null) {
            return ;
        }
        settings.set(key, value);
    }

    public String getString(String key, String defValue) {
        Settings settings = getSettings();
        if(settings == null) {
            return defValue;
        }
        return settings.get(key, defValue);
    }

    public void putInt(String key, int value) {
        Settings settings = getSettings();
        if(settings == null) {
            return ;
        }
        settings.setInt(key, value);
    }

    public int getInt(String key, int defValue) {
        Settings settings = getSettings();
        if(settings == null) {
            return defValue;
        }
        return settings.getInt(key, defValue);
    }
}
