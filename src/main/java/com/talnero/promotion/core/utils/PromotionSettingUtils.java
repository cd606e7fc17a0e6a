/*
 * Reads and writes the promotion state through a fresh Settings on every call, so the class caches
 * nothing and each value sits under a fixed key.
 */
package com.talnero.promotion.core.utils;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

/**
 * The silent promotion's saved state, in the settings file "promotion": the promoted app's info,
 * when its install dialog expires, and when this app was first used.
 */
public class PromotionSettingUtils {

    private static Settings settings(Context context) {
        return new Settings(context, "promotion");
    }

    public static String getAppInfo(Context context) {
        return settings(context).get("app_info", "");
    }

    public static void setAppInfo(Context context, String appInfo) {
        settings(context).set("app_info", appInfo);
    }

    public static long getPromotionDialogExpireTime(Context context, String packageName) {
        // The key joins the prefix with the package name, so each promoted app keeps its own
        // expiry, and setPromotionDialogExpireTime writes the same key.
        return settings(context).getLong("dialog_expire_" + packageName);
    }

    public static void setPromotionDialogExpireTime(Context context, String packageName, long expireTime) {
        settings(context).setLong("dialog_expire_" + packageName, expireTime);
    }

    /** The first time this was asked; the promotion task asks at each launch. */
    public static long getAppFirstUseTime(Context context) {
        Settings settings = settings(context);
        // The time is stored only on the first call and read back after that, so the value is when
        // this was first asked, not when the app was installed.
        if (!settings.contains("first_use_time")) {
            settings.setLong("first_use_time", System.currentTimeMillis());
        }
        return settings.getLong("first_use_time");
    }
}
