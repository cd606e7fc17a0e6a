/*
 * Builds analytics events for the promotion video flow and hands each one to
 * DownloadHelper.reportEvent under a fixed event name. Every report method starts from
 * buildCommonParams, adds its own keys, logs the map and sends it. An Exception thrown inside a
 * report is caught and logged, and that event is not sent. The static sessionId is shared state:
 * reportShow replaces it with a fresh UUID, and every report except reportPullResult and
 * reportCanShow attaches the current value as "sid", tying those events to the latest show.
 */
package sunit.promotionvideo.stats;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.net.NetUtils;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import sunit.promotionvideo.install.DownloadHelper;
import sunit.promotionvideo.item.VideoItem;

public class StatsReporter {

    private static final String TAG = "VP.Stats";

    /**
     * This starts empty, so any sid-carrying event sent before the first reportShow carries an
     * empty sid.
     */
    public static String sessionId = "";
    /**
     * These are ascending bucket bounds in seconds, from 1 to 50, passed to
     * StatsUtils.getTimeScope. reportPullResult converts its millisecond duration to seconds
     * before using them.
     */
    public static final float[] durationScales = {
            1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f,
            11.0f, 12.0f, 13.0f, 14.0f, 15.0f, 20f, 30f, 50f
    };


    /**
     * Reports the outcome of a pull together with the network state and a bucketed request time.
     * It attaches no sid and passes an empty package and jump type -1 to the common params.
     */
    public static void reportPullResult(final Context context, String result, long requestDuration) {
        try {
            long duration = requestDuration;
            // Durations below zero or above two minutes (120000 ms) count as unknown and are sent
            // as "-1". For example, 3500 ms is kept and bucketed as 3.5 seconds, while 130000 ms
            // becomes -1.
            if (duration < 0 || duration > 120 * 1000) {
                duration = -1;
            }

            HashMap<String, String> statsMap = buildCommonParams(context, "", -1);
            statsMap.put("result", result);
            statsMap.put("m", "vp");

            statsMap.put("network", StatsUtils.getNetwork(NetUtils.checkConnected(context)));

            //duration
            statsMap.put("duration", (duration == -1) ? "-1" :
                    StatsUtils.getTimeScope(duration * 1.0f / 1000, durationScales));


            Logger.d(TAG, "#collectPullResult: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_CFG_PullResult", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectPullResult: e" + e);
        }
    }

    public static void reportDownloadFinish(final Context context,
                                            final VideoItem stvModel) {
        try {
            // stvModel must be non-null. A null model throws inside the try, the exception is
            // caught and logged, and no event is sent; the same holds for the other reports that
            // read a VideoItem without a null check.
            HashMap<String, String> statsMap = buildCommonParams(context, stvModel.packageName, stvModel.jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_DOWNLOAD_FINISH: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_DOWNLOAD_FINISH", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvDownloadFinish: e" + e);
        }
    }

    public static void reportDownloadStart(final Context context,
                                           final VideoItem stvModel) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, stvModel.packageName, stvModel.jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_DOWNLOAD_START: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_DOWNLOAD_START", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvDownloadStart: e" + e);
        }
    }

    /**
     * The package name and jump type are taken directly rather than from a VideoItem. A null
     * packageName is stored as a null value under game_package.
     */
    public static void reportSilenceInstallStart(final Context context,
                                                 final String packageName,
                                                 final int jumpType) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, packageName, jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_SILENCE_INSTALL_START: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_SILENCE_INSTALL_START", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvSilenceInstallStart: e" + e);
        }
    }

    /**
     * Builds the keys that every event shares. Because this is a LinkedHashMap, insertion order is
     * kept, so the logged map lists these common keys first and the caller's keys after them. The
     * context must be non-null, since the package name, app data, country and device id are all
     * read from it.
     */
    public static HashMap<String, String> buildCommonParams(Context context, String packageName, int jumpType) {
        HashMap<String, String> commonParams = new LinkedHashMap<>();
        // jumpType is stored as decimal text, so the -1 from reportPullResult becomes "-1".
        commonParams.put("jump_type", String.valueOf(jumpType));

        // pkg_name is the host app's own package. game_package below is the promoted package
        // passed in by the caller.
        String pkgName = context.getPackageName();
        commonParams.put("pkg_name", pkgName);

        commonParams.put("app_id", AppInfoUtil.getAppId(context));
        commonParams.put("version_name", AppInfoUtil.getAppVerName(context));
        commonParams.put("sdk_version_name", AppInfoUtil.getSdkVerName());

        commonParams.put("game_package", packageName);

        commonParams.put("country", CommonUtils.getCountry(context));
        commonParams.put("device_id", DeviceHelper.getOrCreateDeviceId(context));

        return commonParams;
    }

    public static void reportInstallFinish(final Context context,
                                           final String packageName,
                                           final int jumpType) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, packageName, jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_INSTALL_FINISH: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_INSTALL_FINISH", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvInstallFinish: e" + e);
        }
    }

    public static void reportInstallStart(final Context context,
                                          final String packageName,
                                          final int jumpType) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, packageName, jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_INSTALL_START: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_INSTALL_START", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvInstallStart: e" + e);
        }
    }

    /**
     * Unlike the other reports that take a VideoItem, this one accepts a null stvModel. The
     * package then falls back to "" and the jump type to 0, which differs from the -1 that
     * reportPullResult sends. No sid is attached.
     */
    public static void reportCanShow(final Context context, final boolean canShow,
                                     final String triggerScene, final VideoItem stvModel) {
        try {
            String pkgName = "";
            int jumpType = 0;
            if (stvModel != null) {
                pkgName = stvModel.packageName;
                jumpType = stvModel.jumpType;
            }
            HashMap<String, String> statsMap = buildCommonParams(context, pkgName, jumpType);
            // The boolean is sent as the text "success" or "fail".
            statsMap.put("can_show", canShow ? "success" : "fail");
            // When the scene is null or empty, the trigger_scene key is left out entirely rather
            // than sent blank.
            if (!TextUtils.isEmpty(triggerScene)) {
                statsMap.put("trigger_scene", triggerScene);
            }
            Logger.d(TAG, "STV_CAN_SHOW: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_CAN_SHOW", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvCanShow: e" + e);
        }
    }

    public static void reportClick(final Context context, final VideoItem stvModel) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, stvModel.packageName,
                    stvModel.jumpType);
            statsMap.put("sid", sessionId);
            statsMap.put("time", String.valueOf(System.currentTimeMillis()));
            Logger.d(TAG, "STV_CLICK: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_CLICK", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvClicked: e" + e);
        }
    }

    public static void reportDownloadError(final Context context,
                                            final VideoItem stvModel,
                                            final String downloadUrl) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, stvModel.packageName, stvModel.jumpType);
            statsMap.put("sid", sessionId);
            statsMap.put("download_url", downloadUrl);
            Logger.d(TAG, "STV_DOWNLOAD_ERROR: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_DOWNLOAD_ERROR", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvDownloadError: e" + e);
        }
    }

    public static void reportPlayEnd(final Context context, VideoItem stvModel,
                                     final String duration, final String endType) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, stvModel.packageName,
                    stvModel.jumpType);
            statsMap.put("sid", sessionId);
            statsMap.put("time", String.valueOf(System.currentTimeMillis()));
            // Both duration and endType are sent exactly as given. Unlike in reportPullResult, no
            // range check or bucketing is applied here.
            statsMap.put("duration", duration);
            statsMap.put("end_type", endType);
            Logger.d(TAG, "STV_PLAY_END: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_PLAY_END", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvPlayEnd: e" + e);
        }
    }

    // Starts a new session id for each show event
    public static void reportShow(final Context context, final VideoItem stvModel,
                                  final String result, final String failReason, final String triggerScene) {
        try {
            String pkgName = "";
            int jumpType = 0;
            if (stvModel != null) {
                pkgName = stvModel.packageName;
                jumpType = stvModel.jumpType;
            }
            HashMap<String, String> statsMap = buildCommonParams(context, pkgName, jumpType);
            // The new id is assigned only after buildCommonParams returns, so if that call throws,
            // the previous sessionId stays. Once set, it is the sid sent by each sid-carrying
            // report until the next reportShow. A null stvModel still starts a new session.
            sessionId = String.valueOf(UUID.randomUUID());
            statsMap.put("sid", sessionId);
            statsMap.put("time", String.valueOf(System.currentTimeMillis()));
            statsMap.put("result", result);
            // fail_reason is added only when result is exactly "fail" (case-sensitive) and the
            // reason is non-empty. Any other result drops the reason.
            if ("fail".equals(result)) {
                if (!TextUtils.isEmpty(failReason)) {
                    statsMap.put("fail_reason", failReason);
                }
            }
            if (!TextUtils.isEmpty(triggerScene)) {
                statsMap.put("trigger_scene", triggerScene);
            }
            Logger.d(TAG, "STV_SHOW: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_SHOW", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvShow: e" + e);
        }
    }

    public static void reportSilenceInstallResult(final Context context,
                                                  final String packageName, final int jumpType,
                                                  final String result, final String failReason) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, packageName, jumpType);
            statsMap.put("sid", sessionId);
            statsMap.put("result", result);
            // Unlike in reportShow, the reason is put whenever result is "fail", even when it is
            // null or empty.
            if ("fail".equals(result)) {
                statsMap.put("fail_reason", failReason);
            }
            Logger.d(TAG, "STV_SILENCE_INSTALL_RESULT: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_SILENCE_INSTALL_RESULT", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectStvSilenceInstallResult: e" + e);
        }
    }

    /**
     * Like the install reports, this takes the package name and jump type directly and attaches
     * the current sid.
     */
    public static void reportOpenBrowser(Context context, final String packageName, int jumpType) {
        try {
            HashMap<String, String> statsMap = buildCommonParams(context, packageName, jumpType);
            statsMap.put("sid", sessionId);

            Logger.d(TAG, "STV_OPEN_BROWSER: " + statsMap.toString());
            DownloadHelper.reportEvent(context, "STV_OPEN_BROWSER", statsMap);
        } catch (Exception e) {
            Logger.e(TAG, "#collectOpenBrowser: e" + e);
        }
    }

}
