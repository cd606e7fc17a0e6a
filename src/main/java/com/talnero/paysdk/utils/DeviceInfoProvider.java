/*
 * Gathers app and device identifiers into one map, with values exactly as the helpers return them.
 */
package com.talnero.paysdk.utils;

import android.content.Context;

import com.talnero.common.utils.DeviceHelper;
import com.talnero.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider {
    /** app_id (the package), app_ver, ad_app_id (the SDK's app id) and device_id. */
    public static Map<String, Object> getDeviceInfo(Context context) {
        // A fresh map is built on each call, so callers may add their own keys.
        Map<String, Object> info = new HashMap<>();
        info.put("app_id", AppInfoUtil.getPackageName(context));
        info.put("app_ver", AppInfoUtil.getAppVerName(context));
        info.put("ad_app_id", AppInfoUtil.getAppId(context));
        info.put("device_id", DeviceHelper.getOrCreateDeviceId(context));
        return info;
    }
}
