/*
 * Builds a new params object on every call, filled from AppInfoUtil with the app id and version
 * name; its fields stay public and changeable.
 */
package com.talnero.cloud.base;

import android.content.Context;

import com.talnero.utils.AppInfoUtil;

/**
 * The app's identity as the SDK's cloud requests carry it.
 */
public class LocalParams {
    public String appId;
    public String appVerName;

    public static LocalParams createLocalParams(Context context) {
        LocalParams params = new LocalParams();
        params.appId = AppInfoUtil.getAppId(context);
        params.appVerName = AppInfoUtil.getAppVerName(context);
        return params;
    }
}
