/*
 * Starts the update's APK download through the SDK's unified downloader, using the url, version
 * code, package and size from the upgrade info.
 */
package sunit.update.inner;

import android.content.Context;

import com.talnero.ads.download.AdDownloadParams;
import com.talnero.ads.download.AdSdkDownloaderManager;
import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.update.openapi.InnerDownloadInterface;
import com.talnero.update.openapi.SUnitUpdate;

import sunit.update.flow.UpdateUtils;
import sunit.update.settings.SdkSettings;

/**
 * The update's in-app download through the SDK's download manager. A finished download leaves its
 * path and version in the settings, where the dialog looks for an APK to install at once.
 */
public class InnerUpdateHelper {

    public static void startDownload(Context context, InnerDownloadInterface.InnerDownloadCallback callback, SUnitUpdate.UpdateResultListener listener) {
        // Both values are final so the completion lambda can capture them; the version written
        // later is the one read here.
        final String url = UpdateUtils.getUpgradeString("downloadUrl");
        final int versionCode = UpdateUtils.getUpgradeInt("versionCode");
        String packageName = UpdateUtils.getUpgradeString("packageName");
        AdSdkDownloaderManager.unifiedDownloader(context, new AdDownloadParams.Builder()
                .appendPkgInfo(packageName, "", versionCode, packageName, UpdateUtils.getUpgradeLong("apkSize"))
                .appendUrls(url, "", new String[]{""})
                .appendIsInnerDownload(true)
                .appendCallbacks(callback, (finalUrl, success) -> {
                    if (success) {
                        // Only a successful download writes the settings. The path is looked up by
                        // the requested url, not by finalUrl.
                        SdkSettings.getInstance().putString("download_path", InnerDownloadManager.getFilePath(url));
                        SdkSettings.getInstance().putInt("download_version", versionCode);
                    }
                })
                .actionType(0)
                .portal("sunit_update")
                .autoStart(true)
                .build());
    }
}
