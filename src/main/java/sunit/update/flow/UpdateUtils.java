/*
 * A static coordinator checks for an app update and reports results to one listener.
 * checkForUpdate or checkForUpdateWithListener calls requestUpdateInfo, which runs fetchUpdateInfo
 * on a background task to store the parsed response in updateJson, then calls startUpdate.
 * startUpdate compares versions, storage permission and a game-level setting, then shows the
 * update dialog on the UI thread through DialogManager. The getUpgrade helpers read fields from
 * the "upgradeInfo" object of updateJson and return fallbacks instead of throwing. Failures and
 * refusals reach the listener as codes 1001 and 1004 through dispatchResult.
 */
package sunit.update.flow;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.widget.SafeToast;
import com.talnero.net.NetUtils;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.utils.AppInfoUtil;
import com.talnero.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.update.request.UpdateRequester;

public class UpdateUtils {
    public static Context appContext;
    public static UpdateRequester requester;
    public static SUnitUpdate.UpdateResultListener resultListener;
    public static JSONObject updateJson;
    /**
     * Makes init take effect only once; a later call does not replace the context or requester.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static AtomicBoolean updateStarted = new AtomicBoolean(false);
    /**
     * Makes the first checkForUpdate fetch fresh info even if updateJson is already set.
     */
    public static boolean firstCheck = true;
    /**
     * Set in requestUpdateInfo and cleared in fetchUpdateInfo once the request returns; a request
     * started while it is true is dropped.
     */
    public static boolean requesting = false;

    public static JSONObject getUpdateJson() {
        return updateJson;
    }

    public static Context getContext() {
        return appContext;
    }

    public static SUnitUpdate.UpdateResultListener getResultListener() {
        return resultListener;
    }

    public static void refreshUpdateInfo() {
        fetchUpdateInfo();
    }

    public static void init(Context context) {
        if (initialized.compareAndSet(false, true)) {
            appContext = context.getApplicationContext();
            requester = new UpdateRequester();
        }
    }

    public static boolean canStartUpdate(boolean force) {
        JumpType downloadType = getDownloadType();
        // A system-download jump type without storage permission returns false without reporting
        // any result to the listener.
        if ((JumpType.SYSTEM_DOWNLOAD == downloadType || JumpType.SYSTEM_DOWNLOAD_SILENCE == downloadType) && !CommonUtils.hasSdCardPermission(appContext)) {
            return false;
        }
        // Example: force false, forcedUpdate 0 and "gameLevelStart" true report 1001 and return
        // false; force true or forcedUpdate 1 skips the setting.
        if ((force || isForcedUpdate()) || !new Settings(appContext).getBoolean("gameLevelStart", false)) {
            return true;
        }
        dispatchResult(1001, "#Current game level is started,can not update!");
        return false;
    }

    public static void startUpdate(boolean force) {
        // A non-forced call sets updateStarted before any check, so only one goes on at a time,
        // and clears it again when it shows nothing; force always passes.
        if (force || updateStarted.compareAndSet(false, true)) {
            if (!isNewerVersionAvailable()) {
                if (!force) {
                    updateStarted.set(false);
                }
                dispatchResult(1001, "#Current app is the newest version,need not update!");
                return;
            }
            if (!canStartUpdate(force)) {
                if (!force) {
                    updateStarted.set(false);
                }
                return;
            }
            // updateStarted stays true after the dialog is queued, so later non-forced startUpdate
            // calls in this class return at once.
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception exc) {
                    DialogManager.showUpdateDialog(UpdateUtils.getContext(), UpdateUtils.getResultListener());
                }
            });
        }
    }

    public static void checkUpdate(boolean force) {
        startUpdate(force);
    }

    // The first check always requests fresh update info before showing anything.
    public static void checkForUpdate(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Without a network nothing is requested and no result goes to the listener; a toast
        // appears only in debug builds.
        if (!NetUtils.hasNetwork(appContext)) {
            if (Logger.isDebugging()) {
                SafeToast.showToast("check network connect!", 1);
            }
        } else if (!firstCheck && updateJson != null) {
            startUpdate(false);
        } else {
            firstCheck = false;
            requestUpdateInfo(false);
        }
    }

    public static void updateNow(Context context, SUnitUpdate.UpdateResultListener updateResultListener) {
        appContext = context.getApplicationContext();
        resultListener = updateResultListener;
        // Uses the info already in updateJson without a new request. If updateJson is null,
        // isNewerVersionAvailable throws inside and returns false, so 1001 "newest version" is
        // reported.
        startUpdate(true);
    }

    public static void fetchUpdateInfo() {
        // Runs on the background task from requestUpdateInfo. updateJson is replaced on every
        // call, so a failed parse that returns null leaves it null, which the task reports as
        // 1004.
        JSONObject response = requester.request(appContext);
        requesting = false;
        updateJson = UpdateRequester.parseResult(response);
    }

    public static void checkForUpdateWithListener(Context context, SUnitUpdate.UpdateResultListener updateResultListener) {
        appContext = context.getApplicationContext();
        resultListener = updateResultListener;
        // force is passed on to checkUpdate once the fetch succeeds.
        requestUpdateInfo(true);
    }

    public static void notifyResult(int code, String message) {
        dispatchResult(code, message);
    }

    public static void requestUpdateInfo(boolean force) {
        if (requester == null) {
            requester = new UpdateRequester();
        }
        // A request made while one is running returns without reporting anything to the listener.
        if (requesting) {
            Logger.i("UpdateUtils", "Http isRequesting return");
            return;
        }
        requesting = true;
        TaskHelper.exec(new TaskHelper.RunnableWithName("Request.sync") {
            @Override
            public void execute() {
                UpdateUtils.refreshUpdateInfo();
                if (UpdateUtils.getUpdateJson() == null) {
                    UpdateUtils.notifyResult(1004, "#Request fail and return null!");
                } else {
                    UpdateUtils.checkUpdate(force);
                }
            }
        });
    }

    public static boolean isNewerVersionAvailable() {
        boolean needUpdate;
        try {
            String packageName = getUpgradeString("packageName");
            int versionCode = getUpgradeInt("versionCode");
            int installedVersionCode = CommonUtils.getVersionCodeByPkgName(appContext, packageName);
            boolean upgradeFlag = true;
            // Example: versionCode 12 and installed code 10 need an update, installed 12 does not;
            // a negative installed code also counts as needing one.
            if (installedVersionCode < 0 || installedVersionCode < versionCode) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
            // isUpgrade is read from the top level of updateJson, not from "upgradeInfo"; both it
            // and the version test must pass.
            if (updateJson.optInt("isUpgrade") != 1) {
                upgradeFlag = false;
            }
            if (!upgradeFlag || !needUpdate) {
                return false;
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static String getGameDetailUrl() {
        // Builds the link from gameId and the package name from ObjectStore's context, not from
        // appContext.
        return "shareits://gamedetail/40?game_id=" + getUpgradeInt("gameId") + "&portal=updatesdk_" + ObjectStore.getContext().getPackageName();
    }

    public static boolean isForcedUpdate() {
        // A missing key gives 0 and missing upgradeInfo gives -1, so both count as not forced.
        return getUpgradeInt("forcedUpdate") == 1;
    }

    public static JumpType getDownloadType() {
        return JumpType.fromCode(getJumpType());
    }

    public static int getJumpType() {
        return getUpgradeInt("jumpType");
    }

    public static void dispatchResult(int code, String message) {
        SUnitUpdate.UpdateResultListener updateResultListener = resultListener;
        if (updateResultListener != null) {
            updateResultListener.onResult(code, message);
        }
    }

    public static String getUpdateDescription() {
        String description = getUpgradeString("upgradeDescription");
        // A JSON null can come back from optString as the text "null", so that text is treated as
        // no description.
        if (!TextUtils.isEmpty(description) && !TextUtils.equals("null", description)) {
            return description;
        }
        // The fallback text joins the installed version name, the new versionName and the
        // formatted apkSize.
        return "Version update,click now \r\n V" + AppInfoUtil.getAppVerName(appContext) + "-V" + getUpgradeString("versionName") + "    " + formatSize(getUpgradeLong("apkSize"));
    }

    public static String getUpgradeString(String key) {
        String value;
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            // optString gives "" for a missing key, so the result is "" or a trimmed value.
            if (upgradeInfo == null || (value = upgradeInfo.optString(key)) == null) {
                return "";
            }
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            return value.trim();
        } catch (Exception unused) {
            return "";
        }
    }

    public static int getUpgradeInt(String key) {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            // Returns -1 when upgradeInfo is absent but 0 from optInt when the key is missing or
            // not numeric, so callers can tell the two apart.
            if (upgradeInfo == null) {
                return -1;
            }
            return upgradeInfo.optInt(key);
        } catch (Exception unused) {
            return -1;
        }
    }

    public static long getUpgradeLong(String key) {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            if (upgradeInfo == null) {
                return -1;
            }
            return upgradeInfo.optLong(key);
        } catch (Exception unused) {
            return -1;
        }
    }

    public static JSONObject getUpgradeInfo() {
        try {
            // Only JSONException is caught here; when updateJson is null the NullPointerException
            // reaches the caller's own catch.
            return updateJson.getJSONObject("upgradeInfo");
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * Units step by 1024 and "#.00" keeps two decimals: 512 gives "512.00B" and 1536 gives
     * "1.50KB". A negative value such as -1 from getUpgradeLong takes the bytes branch and gives
     * "-1.00B".
     */
    public static String formatSize(long bytes) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (bytes == 0) {
            return "0B";
        }
        if (bytes < 1024) {
            return decimalFormat.format(bytes) + "B";
        } else if (bytes < 1048576) {
            return decimalFormat.format(bytes / 1024.0d) + "KB";
        } else if (bytes < 1073741824) {
            return decimalFormat.format(bytes / 1048576.0d) + "MB";
        } else {
            return decimalFormat.format(bytes / 1.073741824E9d) + "GB";
        }
    }
}
