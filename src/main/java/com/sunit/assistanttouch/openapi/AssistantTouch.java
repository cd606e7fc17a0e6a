/*
 * Keeps the application context in a static field that both getters read. getSettings wraps it in
 * a new Settings on every call, and getAppId asks AppInfoUtil for the id. Both read applicationCtx
 * as it stands at the time of the call, so it must be set before either one is used.
 */
package com.sunit.assistanttouch.openapi;

import android.content.Context;

import com.talnero.common.appertizers.Settings;
import com.talnero.utils.AppInfoUtil;

/**
 * The float ball's application context, settings and app id. The SDK's start sets the context
 * before the first AssistiveItemManager.getInstance().
 */
public class AssistantTouch {
    public static Context applicationCtx;

    public static Settings getSettings() {
        return new Settings(applicationCtx);
    }

    /** The app id the SDK was started with. */
    public static String getAppId() {
        return AppInfoUtil.getAppId(applicationCtx);
    }
}
