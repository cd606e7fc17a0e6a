/*
 * Holds one promoted app parsed from JSON and carries out the action its jumpType selects. Type 1
 * opens a Play Store page, 2 and 5 open deep links built from friendLinkUrl or jumpUrl, 3 and 4
 * start an APK download, 6 opens jumpUrl in a browser, and any other type falls back to the Play
 * Store page for packageName. parseJson rejects entries with no game id or package name, or whose
 * version is not above an installed copy, and reports a code for each case. The intent getters
 * cache resolved intents in public fields, and one static install receiver is shared by all
 * instances.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talnero.ads.download.AdDownloadParams;
import com.talnero.ads.download.AdSdkDownloaderManager;
import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.AppStarter;
import com.talnero.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.at.download.FinalUrlCallback;
import sunit.at.download.InnerDownloadCallback;
import sunit.at.download.InnerDownloadUtil;
import sunit.at.receiver.ApkInstallReceiver;
import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;
import sunit.at.textutil.StringBuilders;

public class AppInfo {
    private static final String TAG = "AT.Promote.AppInfo";
    /**
     * Chooses the branch in jump(); parseJson sets 3 when the key is absent.
     */
    public int jumpType;
    public String gameId;
    public String packageName;
    public String gpUrl;
    public String jumpUrl;
    public String downloadUrl;
    public String friendLinkUrl;
    /**
     * Set to -1 when the JSON has no versionCode; compared with the installed version in parseJson
     * and isJumpAvailable.
     */
    public int versionCode;
    public String iconUrl;
    public String funcType;
    public String apkSign;

    /**
     * Caches filled by the three intent getters once an activity resolves; while a cache is null,
     * each call to its getter rebuilds it.
     */
    public Intent playIntent;
    public Intent friendLinkIntent;
    public Intent jumpIntent;

    /**
     * Static, so only the receiver from the latest registerReceiver call, made by any instance, is
     * kept; jump unregisters it before each new action.
     */
    public static ApkInstallReceiver receiver;

    /**
     * Copies jumpUrl into the URL field that belongs to jumpType when that field is empty.
     */
    public static void fillMissingUrls(AppInfo appInfo) {
        // Example: jumpType 3 with an empty downloadUrl and jumpUrl U ends with downloadUrl equal
        // to U, while a non-empty downloadUrl is kept. Types 5 and 6 read jumpUrl directly, so
        // nothing is copied for them.
        if (appInfo.jumpUrl == null) {
            return;
        }
        if (appInfo.jumpType == 1) {
            if (TextUtils.isEmpty(appInfo.gpUrl)) {
                appInfo.gpUrl = appInfo.jumpUrl;
            }
        }
        if (appInfo.jumpType == 2) {
            if (TextUtils.isEmpty(appInfo.friendLinkUrl)) {
                appInfo.friendLinkUrl = appInfo.jumpUrl;
            }
        }
        if (appInfo.jumpType == 3 || appInfo.jumpType == 4) {
            if (TextUtils.isEmpty(appInfo.downloadUrl)) {
                appInfo.downloadUrl = appInfo.jumpUrl;
            }
        }
    }

    public static AppInfo parseJson(Context context, String json, String source) {
        AppInfo appInfo = new AppInfo();
        // A malformed JSON string is swallowed, which leaves gameId null, so the first check below
        // rejects it with code 101.
        try {
            JSONObject jsonObject = new JSONObject(json);
            appInfo.gameId = jsonObject.optString("gameId");
            // optString returns an empty string for missing keys, so absent fields are caught by
            // the isEmpty checks below rather than failing here.
            appInfo.jumpType = jsonObject.optInt("jumpType", 3);
            appInfo.apkSign = jsonObject.optString("apkSign");
            appInfo.downloadUrl = jsonObject.optString("downloadUrl");
            appInfo.gpUrl = jsonObject.optString("gpUrl");
            appInfo.friendLinkUrl = jsonObject.optString("friendLinkUrl");
            appInfo.jumpUrl = jsonObject.optString("jumpUrl");
            appInfo.iconUrl = jsonObject.optString("iconUrl");
            fillMissingUrls(appInfo);
            appInfo.versionCode = jsonObject.optInt("versionCode", -1);
            appInfo.packageName = jsonObject.optString("packageName");
        } catch (JSONException e) {
        }
        // Each rejection reports its own code: 101 for no gameId, 102 for no packageName, 103 when
        // the offer is not newer than the installed version.
        if (TextUtils.isEmpty(appInfo.gameId)) {
            Logger.i(TAG, StringBuilders.startBuilder("#parseJson : appInfo.gameId = ").append(appInfo.gameId).toString());
            StatsReporter.collectBallShowFailed(context, source, appInfo, "101");
            return null;
        }
        if (TextUtils.isEmpty(appInfo.packageName)) {
            Logger.i(TAG, StringBuilders.startBuilder("#parseJson : appInfo.packageName =").append(appInfo.packageName).toString());
            StatsReporter.collectBallShowFailed(context, source, appInfo, "102");
            return null;
        }
        // check already exist
        int existedPkgVc = CommonUtils.getVersionCodeByPkgName(context, appInfo.packageName);
        // Example: installed version 12 with an offered 12 or -1 is rejected, while an offered 13
        // passes; an installed result of 0 or below skips the check.
        if (existedPkgVc > 0 && appInfo.versionCode <= existedPkgVc) {
            Logger.i(TAG, "#parseJson : existedPkgVc = " + existedPkgVc + ", appVersionCode = " + appInfo.versionCode);
            StatsReporter.collectBallShowFailed(context, source, appInfo, "103");
            return null;
        }
        return appInfo;
    }

    public static void unregisterReceiver(Context context) {
        if (receiver != null) {
            // Any exception from unregistering is swallowed, and the static field is not cleared
            // afterwards.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a deep-link intent from jumpUrl, adding the portal and game_id parameters when missing.
     */
    public final Intent getJumpIntent(Context context) {
        if (jumpIntent != null) {
            return jumpIntent;
        }
        if (jumpType != 5) {
            return null;
        }
        String portal = "atsdk_" + context.getPackageName();
        if (TextUtils.isEmpty(jumpUrl)) {
            jumpUrl = "libertys://gamedetail/40?portal=" + portal + "&game_id=" + gameId;
        }
        // check portal
        if (!jumpUrl.contains("portal")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl = jumpUrl + "?" + "portal=" + portal;
            } else {
                jumpUrl = jumpUrl + "&" + "portal=" + portal;
            }
        }
        // check gameid
        if (!jumpUrl.contains("game_id")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl = jumpUrl + "?" + "game_id=" + gameId;
            } else {
                jumpUrl = jumpUrl + "&" + "game_id=" + gameId;
            }
        }
        try {
            Intent intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            // Component and selector from the parsed URI are dropped, and setFlags replaces any
            // parsed flags, so the intent opens by data resolution and can start from a
            // non-activity context.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is cached only when some activity handles it; otherwise null is returned
            // and the next call rebuilds it from the already amended URL.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                jumpIntent = intent;
            }
        } catch (Exception ex) {
            jumpIntent = null;
        }
        return jumpIntent;
    }

    /**
     * Same steps as getJumpIntent, applied to friendLinkUrl for jumpType 2 with a shareits
     * default.
     */
    public final Intent getFriendLinkIntent(Context context) {
        if (friendLinkIntent != null) {
            return friendLinkIntent;
        }
        if (jumpType != 2) {
            return null;
        }
        String portal = "atsdk_" + context.getPackageName();
        if (TextUtils.isEmpty(friendLinkUrl)) {
            friendLinkUrl = "shareits://gamedetail/40?portal=" + portal + "&game_id=" + gameId;
        }
        // check portal
        if (!friendLinkUrl.contains("portal")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl = friendLinkUrl + "?" + "portal=" + portal;
            } else {
                friendLinkUrl = friendLinkUrl + "&" + "portal=" + portal;
            }
        }
        // check gameid
        if (!friendLinkUrl.contains("game_id")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl = friendLinkUrl + "?" + "game_id=" + gameId;
            } else {
                friendLinkUrl = friendLinkUrl + "&" + "game_id=" + gameId;
            }
        }
        try {
            Intent intent = Intent.parseUri(friendLinkUrl, Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                friendLinkIntent = intent;
            }
        } catch (Exception ex) {
            friendLinkIntent = null;
        }
        return friendLinkIntent;
    }

    public boolean isJumpAvailable(Context context) {
        // Each getter returns null unless jumpType matches its own type, so only the branch for
        // this type can succeed; as a side effect, calling them fills the intent caches.
        boolean available = (getPlayStoreIntent(context) != null)
                || (getFriendLinkIntent(context) != null)
                || (jumpType == 3 && !TextUtils.isEmpty(downloadUrl))
                || (jumpType == 4 && !TextUtils.isEmpty(downloadUrl))
                || (getJumpIntent(context) != null)
                || (jumpType == 6 && !TextUtils.isEmpty(jumpUrl));
        if (!available) {
            return false;
        }
        int versionCode = CommonUtils.getVersionCodeByPkgName(context, packageName);
        // Example: installed version 5 with an offered 6 returns true, while installed 6 returns
        // false; a negative result also returns true.
        return versionCode < 0 || versionCode < this.versionCode;
    }

    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s, versionCode = %s]",
                gameId, jumpType, packageName, versionCode);
    }

    public void jump(Context context, String title, String desc, String funcType) {
        try {
            // The previous receiver is removed first; only type 1, type 6 when the browser opens,
            // and the Play Store fallback register a new one.
            unregisterReceiver(context);
            switch (jumpType) {
                case 1:
                    context.startActivity(getPlayStoreIntent(context));
                    registerReceiver(context);
                    break;
                case 2:
                    context.startActivity(getFriendLinkIntent(context));
                    break;
                case 3:
                case 4: {
                    // The directory name is packageName-versionCode, for example com.a-13.
                    String apkFilePath = this.packageName + "-" + this.versionCode;
                    startDownload(context,apkFilePath, funcType);
                    break;
                }
                case 5:
                    context.startActivity(getJumpIntent(context));
                    break;
                case 6:
                    // Kept so openBrowser can include it in its stats event.
                    this.funcType = funcType;
                    openBrowser(context);
                    break;
                default:
                    openPlayStore(context);
            }
        } catch (Exception e) {
            // Any exception thrown by the chosen branch is logged and ends in the Play Store
            // fallback.
            Logger.e(TAG, toString() + "#downloadApp e = " + e);
            openPlayStore(context);
        }
    }

    public final Intent getPlayStoreIntent(Context context) {
        if (playIntent != null) {
            return playIntent;
        }
        if (jumpType != 1) {
            return null;
        }
        try {
            Uri uri = Uri.parse(gpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limited to the Play Store app and cached only when it resolves; otherwise null is
            // returned and isJumpAvailable does not count this target.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                playIntent = intent;
            }
        } catch (Exception e) {
            playIntent = null;
        }
        return playIntent;
    }

    public final void startDownload(Context context, String downloadDir, String funcType) {
        this.funcType = funcType;

        // An empty downloadUrl returns before the shared downloading flag is touched.
        if (TextUtils.isEmpty(this.downloadUrl)) {
            return;
        }
        // The shared flag lets only one download start at a time; a second call while it is set
        // only logs.
        if (InnerDownloadUtil.downloading.get()) {
            Logger.i("InnerDownloadUtil", downloadDir + " isRequesting download");
        } else {
        InnerDownloadUtil.downloading.set(true);
        InnerDownloadUtil.apkFilePath = downloadDir;
        InnerDownloadUtil.downloadUrl = downloadUrl;
        InnerDownloadUtil.versionCode = versionCode;
        InnerDownloadUtil.packageName = packageName;
        InnerDownloadUtil.apkSign = apkSign;
        InnerDownloadUtil.funcType = funcType;
        InnerDownloadUtil.jumpType = jumpType;
        InnerDownloadUtil.videoItem = null;

        String apkFilePath = InnerDownloadUtil.apkFilePath;
        // Falls back to packageName when the directory name passed in is empty.
        if (TextUtils.isEmpty(apkFilePath)) {
            apkFilePath = packageName;
        }
        int downloadStatus = InnerDownloadManager.getDownloadStatus(downloadUrl);
        // For status 1 no download is started, and the stored file path goes straight to
        // onDownloadComplete.
        if (downloadStatus == 1) {
            String filePath = InnerDownloadManager.getFilePath(downloadUrl);
            Logger.d("InnerDownloadUtil", "onDownloadComplete, path is :" + filePath);
            InnerDownloadUtil.onDownloadComplete(filePath, true);
        } else {
            AdSdkDownloaderManager.unifiedDownloader(context, new AdDownloadParams.Builder()
                    .appendPkgInfo(packageName, "", versionCode, apkFilePath, 0L)
                    .appendUrls(downloadUrl, gpUrl, new String[]{""})
                    .appendIsInnerDownload(true)
                    .appendCallbacks(new InnerDownloadCallback(), new FinalUrlCallback(downloadUrl, context, packageName))
                    .actionType(0)
                    .portal("sunit_assistant_touch")
                    .autoStart(true)
                    .build());
        }
        // Both branches reach this point, so every call that gets past the guard registers a new
        // install receiver and starts a new handler thread.
        IntentFilter intentFilter = new IntentFilter("com.sunit.download.notify.click");
        InnerDownloadUtil.installReceiver = new InnerDownloadUtil.InstallResultReceiver();
        context.registerReceiver(InnerDownloadUtil.installReceiver, intentFilter);
        InnerDownloadUtil.handlerThread = new InnerDownloadUtil.InstallHandlerThread();
        InnerDownloadUtil.handlerThread.start();
        }
    }

    public final void openPlayStore(Context context) {
        Intent intent = null;
        if (!TextUtils.isEmpty(packageName)) {
            // gpUrl is always rebuilt from packageName, overwriting any value from the JSON.
            gpUrl = StringBuilders.startBuilder("https://play.google.com/store/apps/details?id=").append(packageName).toString();
            try {
                Uri uri = Uri.parse(gpUrl);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
                if (resolveInfo != null) {
                    playIntent = intent;
                }
            } catch (Exception e) {
            }
            // If the new intent did not resolve, a playIntent cached earlier is used instead; with
            // none, the method returns without starting anything.
            intent = playIntent;
        }
        if (intent == null) {
            return;
        }
        if (context == null) {
            return;
        }
        context.startActivity(intent);
        registerReceiver(context);
    }

    public final void openBrowser(Context context) {
        // The install receiver and the AT_OPEN_BROWSER stats event happen only when the browser
        // launch reports success.
        boolean isLaunchBrowser = AppStarter.startBrowserNoChoice(context, jumpUrl, true);
        if (isLaunchBrowser) {
            registerReceiver(context);

            HashMap<String, String> map = StatsReporter.buildCommonParams(context);
            map.put("sid", StatsReporter.sessionId);
            map.put("funcType", funcType);
            map.put("gamePackage", packageName);
            Logger.d("SA.Stats", "collectOpenBrowser: " + map.toString());
            FloatBallUtils.sendStatsEvent(context, "AT_OPEN_BROWSER", map);
        }
    }

    public final void registerReceiver(Context context) {
        // The receiver tracks this packageName and jumpType and replaces the static one, which
        // jump unregisters before each action.
        receiver = new ApkInstallReceiver(packageName, jumpType);
        receiver.register(context);
    }
}
