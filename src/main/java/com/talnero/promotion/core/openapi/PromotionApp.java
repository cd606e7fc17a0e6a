/*
 * Drives the promotion flow through PromotionManager's shared state. init stores the application
 * context and a new PromotionRequest, marks the manager as requesting and runs PromotionTask on a
 * TaskHelper worker. showPromotionDialogNow reads that stored context and the promoted app's info,
 * so init must run first. It then either reports why no prompt was shown or shows an install
 * prompt. Choosing Install registers a package-added watcher before starting the installer, so the
 * install broadcast is not missed.
 */
package com.talnero.promotion.core.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.ads.download.SourceManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.promotion.core.utils.PromotionSettingUtils;

import java.io.File;

import org.json.JSONObject;

import sunit.promotioncore.manager.PromotionManager;
import sunit.promotioncore.manager.PromotionRequest;
import sunit.promotioncore.manager.PromotionTask;
import sunit.promotioncore.stats.StatsReporter;
import sunit.update.core.Installer;
import sunit.update.settings.FileUris;

/**
 * The silent promotion: fetches the promoted app and pre-downloads it, then offers to install the
 * downloaded app.
 */
public class PromotionApp {

    /** Starts the promotion fetch, once at a time. */
    public static void init(Context context) {
        PromotionManager manager = PromotionManager.getInstance();
        // A second call while a request is running returns at once, so only one PromotionTask runs
        // at a time.
        if (manager.requesting) {
            return;
        }
        manager.context = context.getApplicationContext();
        manager.request = new PromotionRequest();
        PromotionManager.setRequesting(manager, true);
        TaskHelper.exec(new PromotionTask(manager, "Promotion.request"));
    }

    /** Offers to install the downloaded promoted app while its dialog has not expired. */
    public static void showPromotionDialogNow(Activity activity) {
        final Context context = PromotionManager.getInstance().context;
        JSONObject appInfo = PromotionManager.getInstance().getAppInfo(context);
        // Without app info, the package name and the URL fall back to empty strings.
        final String packageName = appInfo == null ? "" : appInfo.optString("packageName");
        String url = appInfo == null ? "" : appInfo.optString("downloadUrl");
        // The first failing check names the reason, in this order: no activity, already installed,
        // prompt expired, file not cached. For example, an expire time before now gives "expired"
        // even when the file is downloaded.
        String reason = activity == null ? "no_activity"
                : PackageUtils.isAppInstalled(context, packageName) ? "installed"
                : PromotionSettingUtils.getPromotionDialogExpireTime(context, packageName) < System.currentTimeMillis() ? "expired"
                : !SourceManager.hasCache(url) ? "not_downloaded" : null;
        if (reason != null) {
            StatsReporter.reportInstallationShowFailed(context, reason);
            return;
        }
        // The file path comes from the same URL whose cache was just confirmed.
        final File apk = new File(InnerDownloadManager.getFilePath(url));
        new AlertDialog.Builder(activity)
                .setMessage(packageName + " is downloaded. Install it now?")
                .setPositiveButton("Install", (dialog, which) -> {
                    StatsReporter.reportInstallationClick(context, packageName, "install");
                    watchInstall(context, packageName);
                    Installer.startInstall(context, FileUris.fromFile(context, apk));
                })
                .setNegativeButton("Cancel", (dialog, which) -> StatsReporter.reportInstallationClick(context, packageName, "cancel"))
                .show();
        // Reported right after show returns, for the prompt itself; button clicks are reported
        // separately.
        StatsReporter.reportInstallationShow(context, packageName);
    }

    /** Reports the install's success when the system adds the package. */
    private static void watchInstall(Context context, final String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The data URI carries the package name as its scheme-specific part. Installs of
                // other packages are ignored and leave the receiver registered.
                if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    Logger.d("Promotion.App", "#installed " + packageName);
                    StatsReporter.reportInstallationSuccess(ctx, packageName);
                    // The receiver removes itself after the first match, so success is reported
                    // once.
                    ctx.unregisterReceiver(this);
                }
            }
        }, filter);
    }
}
