package com.talnero.longevity.stats;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.core.CloudConfig;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.core.utils.time.TimeUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends Alive_WakeUp events naming what woke the process (portal) and, optionally, why (cause).
 */
public class WakeUpStats {

    private static final String EVENT_WAKE_UP = "Alive_WakeUp";

    private static final String PORTAL_KEY = "portal";
    private static final String CAUSE_KEY = "cause";
    private static final String FIRST_KEY = "first";
    private static final String COLD_BOOT_KEY = "cold_boot";
    private static final String GAID_KEY = "gaid";
    private static final String TIME_FROM_LAST_PUSH_KEY = "time_from_last_push";
    private static final String TIME_FROM_FOREGROUND_LAUNCH_KEY = "time_from_foreground_launch";
    private static final String TIME_FROM_BACKGROUND_LAUNCH_KEY = "time_from_background_launch";

    private static String TAG = "WakeUpStats";

    public static final String REMOTE_PROCESS = "remote_process";
    public static final String FCM_PUSH = "fcm_push";
    public static final String FCM_WAKE = "fcm_wake";
    public static final String JOB_SCHEDULER = "job_scheduler";
    public static final String JPUSH = "jpush";
    public static final String XINGE = "xinge";
    public static final String BAIDU = "baidu";
    public static final String SYNC_ACCOUNT = "sync_account";
    public static final String SHADOW = "shadow";
    public static final String OVERNIGHT = "overnight";
    public static final String SHADOW_CONTENT_PROVIDER = "shadow_content_provider";
    public static final String SHADOW_DEEPLINK_ACTIVITY = "shadow_deeplink_activity";
    public static final String BROADCAST_FRIEND_WAKEUP = "broadcast_friend_wakeup";
    public static final String BROADCAST_NETWORK_CHANGED = "broadcast_network_changed";
    public static final String BROADCAST_POWER_CONNECTED = "broadcast_power_connected";
    public static final String BROADCAST_MEDIA_MOUNTED = "broadcast_media_mounted";
    public static final String BROADCAST_MEDIA_UNMOUNTED = "broadcast_media_unmounted";
    public static final String BROADCAST_PACKAGE_ADDED = "broadcast_package_added";
    public static final String BROADCAST_PACKAGE_REMOVED = "broadcast_package_removed";
    public static final String BROADCAST_PACKAGE_REPLACED = "broadcast_package_replaced";
    public static final String BROADCAST_USER_PRESENT = "broadcast_user_present";
    public static final String BROADCAST_OTHER = "broadcast_other";
    public static final String BROADCAST_MEDIA_BROWSER = "broadcast_media_browser";
    public static final String BROADCAST_OPPO = "broadcast_oppo";
    public static final String BROADCAST_VIVO = "broadcast_vivo";

    public static final String USER_LAUNCH = "user_launch";

    /**
     * Read once, when the class loads. When it is false, recordWakeUpWithCause and
     * recordColdBootWakeUp send nothing. recordWakeUpEvent does not check it.
     */
    private static final boolean statsEnabled = CloudConfig.getBooleanConfig(ObjectStore.getContext(), "allow_stats_wakeup", true);

    /**
     * Shared by both entry points. Once it is true, recordWakeUpWithCause stays silent for the
     * rest of the process, and recordColdBootWakeUp reports cold_boot=false.
     */
    public static AtomicBoolean wokenUp = new AtomicBoolean(false);

    public static void recordWakeUp(Context context, String portal) {
        recordWakeUpWithCause(context, portal, null);
    }

    /**
     * Reports at most one wake-up per process. An empty portal is ignored and does not set
     * wokenUp.
     */
    public static void recordWakeUpWithCause(Context context, String portal, String cause) {
        if (statsEnabled && !TextUtils.isEmpty(portal) && wokenUp.compareAndSet(false, true)) {
            recordWakeUpEvent(context, portal, cause, true);
        }
    }

    /**
     * Always sends an event. "first" is added only when needStatFirstInDay is set and the stored
     * wake-up time is on another day. The stored time then moves to now, so later events that day
     * do not carry it.
     */
    public static void recordWakeUpEvent(Context context, String portal, String cause, boolean needStatFirstInDay) {
        Logger.d(TAG, "Waken up by:\nportal: " + portal + "\ncause " + cause);

        HashMap<String, String> extra = new HashMap<>();
        extra.put(PORTAL_KEY, portal);
        if (!TextUtils.isEmpty(cause)) {
            extra.put(CAUSE_KEY, cause);
        }
        long lastWakenUpTS = WakeUpSettings.getLastWakeUpTime();
        if (needStatFirstInDay && !TimeUtils.isSameDay(lastWakenUpTS)) {
            extra.put(FIRST_KEY, Boolean.toString(true));
            WakeUpSettings.setLastWakeUpTime(System.currentTimeMillis());
        }
        BeylaEventUtil.onEventWithParam(EVENT_WAKE_UP, extra, true);
    }

    /**
     * Nothing is scheduled when delayMs is zero or negative.
     */
    public static void recordDelayedWakeUp(final Context context, final String portal, final String cause, long delayMs) {
        if (delayMs > 0) {
            TaskHelper.exec(new Runnable() {
                @Override
                public void run() {
                    recordColdBootWakeUp(context, portal, cause);
                }
            }, delayMs);
        }
    }

    /**
     * Sends whenever stats are enabled and portal is non-empty. cold_boot is true only for the
     * call that flips wokenUp from false. It is false if any earlier report already set the flag.
     */
    public static void recordColdBootWakeUp(Context context, String portal, String cause) {
        if (statsEnabled && !TextUtils.isEmpty(portal)) {
            boolean coldBoot = wokenUp.compareAndSet(false, true);
            HashMap<String, String> extra = new HashMap<>();
            extra.put(PORTAL_KEY, portal);
            extra.put(COLD_BOOT_KEY, Boolean.toString(coldBoot));
            extra.put(GAID_KEY, DeviceHelper.getGAID(context));
            // abs keeps each elapsed value non-negative when a stored time is ahead of the clock.
            // For example, stored 10000 and now 9000 gives 1000.
            extra.put(TIME_FROM_LAST_PUSH_KEY, String.valueOf(Math.abs(System.currentTimeMillis() - WakeUpSettings.getLastPushTime())));
            extra.put(TIME_FROM_BACKGROUND_LAUNCH_KEY, String.valueOf(Math.abs(System.currentTimeMillis() - WakeUpSettings.getLastBackgroundLaunchTime())));
            extra.put(TIME_FROM_FOREGROUND_LAUNCH_KEY, String.valueOf(Math.abs(System.currentTimeMillis() - WakeUpSettings.getLastForegroundLaunchTime())));
            if (!TextUtils.isEmpty(cause)) {
                extra.put(CAUSE_KEY, cause);
            }
            if (!TimeUtils.isSameDay(WakeUpSettings.getLastWakeUpTime())) {
                extra.put(FIRST_KEY, Boolean.toString(true));
                WakeUpSettings.setLastWakeUpTime(System.currentTimeMillis());
            }
            BeylaEventUtil.onEventWithParam(EVENT_WAKE_UP, extra, true);
        }
    }

    public static void recordBroadcastWakeUp(Context context, String action) {
        // action must not be null, since switching on a null String throws NullPointerException.
        // An action matching no case sends nothing.
        switch (action) {
            case "UserPresent":
                recordWakeUp(context, WakeUpStats.BROADCAST_USER_PRESENT);
                break;
            case "WifiStateChanged":
                recordWakeUp(context, WakeUpStats.BROADCAST_NETWORK_CHANGED);
                break;
            case "PowerConnected":
                recordWakeUp(context, WakeUpStats.BROADCAST_POWER_CONNECTED);
                break;
            case "Mounted":
                recordWakeUp(context, WakeUpStats.BROADCAST_MEDIA_MOUNTED);
                break;
            case "Unmounted":
                recordWakeUp(context, WakeUpStats.BROADCAST_MEDIA_UNMOUNTED);
                break;
            case "PackageAdded":
                recordWakeUp(context, WakeUpStats.BROADCAST_PACKAGE_ADDED);
                break;
            case "PackageRemoved":
                recordWakeUp(context, WakeUpStats.BROADCAST_PACKAGE_REMOVED);
                break;
            case "PackageReplaced":
                recordWakeUp(context, WakeUpStats.BROADCAST_PACKAGE_REPLACED);
                break;
            case "Other":
                recordWakeUp(context, WakeUpStats.BROADCAST_OTHER);
            case "MediaBrowser":
                recordWakeUp(context, WakeUpStats.BROADCAST_MEDIA_BROWSER);
            case "OPPO":
                recordWakeUp(context, WakeUpStats.BROADCAST_OPPO);
            case "VIVO":
                recordWakeUp(context, WakeUpStats.BROADCAST_VIVO);
        }
    }

}
