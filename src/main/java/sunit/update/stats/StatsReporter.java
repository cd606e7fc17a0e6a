/*
 * Builds analytics events for each stage of an update and sends them through StatsHelper. The
 * stages are dialog shown and clicked; download start, finish, cancel and error; install start and
 * finish; silent install; and install source. Every event starts from commonParams, which
 * describes the currently installed app. Download start records a timestamp that finish and cancel
 * subtract to get their duration, so start must be reported first for that number to mean
 * anything. Most methods return early on a null context and log errors instead of throwing.
 */
package sunit.update.stats;

import android.content.Context;
import android.os.Build;

import com.talnero.common.appertizers.Logger;
import com.talnero.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.update.flow.UpdateUtils;
import sunit.update.settings.SdkSettings;

public class StatsReporter {

  /**
   * Set only by reportDownloadStart and shared by every download, so a second start overwrites the
   * first.
   */
  public static long downloadStartTime;

  public static void reportDownloadCancel(Context context, String downloadType) {
    if (context == null) {
      return;
    }

    try {
      // Example: a start at 1,000,000 ms and a cancel at 1,045,000 ms give a duration of 45000.
      long costTime = System.currentTimeMillis() - downloadStartTime;
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", downloadType);
      map.put("duration", String.valueOf(costTime));
      Logger.d("SU.Stats", "reportAppDownloadCancel: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDownloadCancel", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppDownloadCancel error : " + e.getMessage());
    }
  }

  public static void reportDownloadError(Context context, String downloadType, String error) {

    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", downloadType);
      map.put("exception", error);
      // Error events add the Android API level, manufacturer and model to the common fields.
      map.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
      map.put("manufacture", Build.MANUFACTURER);
      map.put("device_model", Build.MODEL);
      Logger.d("SU.Stats", "reportAppDownloadError: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDownloadError", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppDownloadError error : " + e.getMessage());
    }
  }

  public static void reportDownloadStart(Context context, String downloadType) {
    if (context == null) {
      return;
    }

    try {
      // The start time is taken before the map is built, so it is set even if building the event
      // fails.
      downloadStartTime = System.currentTimeMillis();
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", downloadType);
      Logger.d("SU.Stats", "reportAppDownloadStart: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDownloadStart", map);

      // Also snapshots the target and current versions into settings, as reportInstallFinish does.
      reportInstallStatistics(context, downloadType);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppDownloadStart error : " + e.getMessage());
    }
  }

  public static void reportDownloadFinish(Context context, String downloadType) {
    if (context == null) {
      return;
    }

    try {
      long costTime = System.currentTimeMillis() - downloadStartTime;
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", downloadType);
      map.put("duration", String.valueOf(costTime));
      Logger.d("SU.Stats", "reportAppDownloadFinish: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDownloadFinish", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppDownloadFinish error : " + e.getMessage());
    }
  }

  public static void reportDialogShow(Context context) {
    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      Logger.d("SU.Stats", "reportDialogShow: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDialogShow", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportDialogShow error : " + e.getMessage());
    }
  }

  public static void reportDialogClick(Context context, String click) {
    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      // DialogManager passes "1" for confirm and "0" for cancel.
      map.put("click", click);
      Logger.d("SU.Stats", "reportDialogClick: " + map.toString());
      dispatchEvent(context, "SDK_UpdateDialogClick", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportDialogClick error : " + e.getMessage());
    }
  }

  public static void reportInstallStart(Context context, String triggerType) {
    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", triggerType);
      Logger.d("SU.Stats", "reportAppInstallStart: " + map.toString());
      dispatchEvent(context, "SDK_UpdateInstallStart", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppInstallStart error : " + e.getMessage());
    }
  }

  public static void reportInstallFinish(Context context, String triggerType) {
    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      map.put("jumpType", triggerType);
      Logger.d("SU.Stats", "reportAppInstallFinish: " + map.toString());
      dispatchEvent(context, "SDK_UpdateInstallFinish", map);
      // Refreshes the snapshot stored at download start, this time with the install trigger type.
      reportInstallStatistics(context, triggerType);
    } catch (Exception e) {
      Logger.d("SU.Stats", "reportAppInstallFinish error : " + e.getMessage());
    }
  }

  /**
   * Unlike the reporters above, the two silent-install methods have no try block, so a failure
   * while building the map reaches the caller.
   */
  public static void reportSilentInstallStart(Context context, String triggerType) {
    if (context == null) {
      return;
    }
    HashMap<String, String> map = commonParams(context);
    map.put("jumpType", triggerType);
    dispatchEvent(context, "UPDATE_SILENCE_INSTALL_START", map);
  }

  public static void reportSilentInstallResult(Context context, String status, String code,
                                               String reason, String triggerType) {
    if (context == null) {
      return;
    }
    HashMap<String, String> map = commonParams(context);
    map.put("jumpType", triggerType);
    map.put("status", status);
    // code and reason are sent only when status is exactly "fail".
    if ("fail".equals(status)) {
      map.put("code", code);
      map.put("reason", reason);
    }
    dispatchEvent(context, "UPDATE_SILENCE_INSTALL_RESULT", map);
  }

  /**
   * Overwrites install_statistics in SdkSettings with a JSON object that pairs the upgrade
   * config's versionCode and versionName with the running app's version and the trigger type. Only
   * JSONException is caught.
   */
  public static void reportInstallStatistics(Context context, String triggerType) {
    try {
      JSONObject jsonObject = new JSONObject();
      int versionCode = UpdateUtils.getUpgradeInt("versionCode");
      String versionName = UpdateUtils.getUpgradeString("versionName");
      jsonObject.put("versionCode", versionCode);
      jsonObject.put("versionName", versionName);
      jsonObject.put("oldVersionName", AppInfoUtil.getAppVerName(context));
      jsonObject.put("oldVersionCode", AppInfoUtil.getAppVerCode(context));
      jsonObject.put("jumpType", triggerType);
      SdkSettings.getInstance().putString("install_statistics", jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static HashMap<String, String> commonParams(Context context) {
    // A LinkedHashMap keeps insertion order, so logs and events list versionName, versionCode and
    // pkgName first, then the caller's fields.
    HashMap<String, String> map = new LinkedHashMap<>();
    map.put("versionName", AppInfoUtil.getAppVerName(context));
    map.put("versionCode", String.valueOf(AppInfoUtil.getAppVerCode(context)));
    map.put("pkgName", context.getPackageName());
    return map;
  }

  public static void reportInstallSource(Context context, String oldVersionName,
                                         int oldVersionCode, String installSource) {
    if (context == null) {
      return;
    }

    try {
      HashMap<String, String> map = commonParams(context);
      map.put("installSource", installSource);
      map.put("oldVersionName", oldVersionName);
      map.put("oldVersionCode", String.valueOf(oldVersionCode));
      // Install-source events carry their own wall-clock timestamp in milliseconds.
      map.put("timestamp", String.valueOf(System.currentTimeMillis()));
      Logger.d("SU.Stats", "SDK_UpdateInstallSource: " + map.toString());
      dispatchEvent(context, "SDK_UpdateInstallSource", map);
    } catch (Exception e) {
      Logger.d("SU.Stats", "SDK_UpdateInstallSource error : " + e.getMessage());
    }
  }


  /**
   * The single exit point to StatsHelper. If no sink was set, the event is dropped there.
   */
  public static void dispatchEvent(Context context, String eventId, HashMap<String, String> params) {
    StatsHelper.dispatchEvent(context, eventId, params);
  }

}
