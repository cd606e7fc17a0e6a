/*
 * Runs one promotion pull in the background. It asks manager.request for a promotion, then stores
 * the first entry of the response's "data" array as manager.appInfo and in settings. It then
 * checks a chain of conditions before starting the APK and thumbnail downloads, and any failed
 * check just logs and returns. In order, these are: the target app is not installed, the host app
 * has been in use for at least retentionDay days, the APK is not already cached, and Wi-Fi is
 * present when networkType is 1. Download callbacks go to manager.downloadListener.
 */
package sunit.promotioncore.manager;

import android.text.format.DateUtils;

import com.talnero.ads.download.SourceManager;
import com.talnero.net.NetUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.promotion.core.utils.PromotionSettingUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunit.promotioncore.stats.StatsReporter;

public class PromotionTask extends TaskHelper.RunnableWithName {

    public final PromotionManager manager;

    /**
     * The manager must already have context and request set, because execute reads both without
     * checks.
     */
    public PromotionTask(PromotionManager manager, String taskName) {
        super(taskName);
        this.manager = manager;
    }

    @Override
    public void execute() {
        JSONObject response = manager.request.requestPromotion(manager.context);
        // Cleared as soon as the request returns, whatever its outcome, so a new pull may start
        // even if the checks below stop this one.
        PromotionManager.setRequesting(manager, false);
        if (response == null) {
            Logger.d("Promotion.Manager", "#Request fail and return null");
            return;
        }
        try {
            JSONArray jsonArray = response.optJSONArray("data");
            if (jsonArray == null) {
                Logger.d("Promotion.Manager", "#Request jsonArray return null");
                return;
            }
            int arrayLength = jsonArray.length();
            if (arrayLength == 0) {
                Logger.d("Promotion.Manager", "#Request jsonArray length 0");
                return;
            }
            // Only the first entry is used. Saving it to settings lets PromotionManager.getAppInfo
            // recover it later.
            JSONObject object = jsonArray.getJSONObject(0);
            manager.appInfo = object;
            PromotionSettingUtils.setAppInfo(manager.context, manager.appInfo.toString());
        } catch (JSONException e) {
            Logger.e("Promotion.Manager", e);
            return;
        }
        manager.packageName = manager.appInfo.optString("packageName");
        if (PackageUtils.isAppInstalled(manager.context, manager.packageName)) {
            Logger.d("Promotion.Manager", "#tryToDownloadApp return , app installed");
            return;
        }
        int retentionDay = manager.appInfo.optInt("retentionDay");
        long appUseTimes = System.currentTimeMillis() - PromotionSettingUtils.getAppFirstUseTime(manager.context);
        // For example, retentionDay 7 needs 7 × 86,400,000 = 604,800,000 ms since first use. A
        // value of 0 or a missing key skips this check.
        if (retentionDay > 0 && appUseTimes < retentionDay * DateUtils.DAY_IN_MILLIS) {
            Logger.d("Promotion.Manager", "#tryToDownloadApp return ,The application life is less than retentionDay[" + retentionDay + "]");
            return;
        }
        // Reported after the install and retention checks but before the cache and network checks,
        // so it counts arrivals that may still start no download.
        StatsReporter.reportDownloadArrived(manager.context, manager.packageName);
        String url = manager.appInfo.optString("downloadUrl");
        boolean cached = SourceManager.hasCache(url);
        if (cached) {
            Logger.d("Promotion.Manager", "#tryToDownloadApp return,has cache");
            return;
        }
        int networkType = manager.appInfo.optInt("networkType");
        if (networkType == 1 && !NetUtils.isWifi(manager.context)) {
            Logger.d("Promotion.Manager", "#tryToDownloadApp return,networkType = 1 but not wifi network");
            return;
        }
        // downloads expire after 30 days
        long expireTime = System.currentTimeMillis() + 2592000000L;
        SourceManager.startDownloadAPK(url, expireTime, 1, PromotionManager.buildPackageJson(manager.packageName), manager.downloadListener);
        // The thumbnail uses the same expiry and tag but no listener, so only the APK download
        // drives stats and the dialog.
        SourceManager.startDownloadImg(manager.appInfo.optString("thumbUrl"), expireTime, 1, PromotionManager.buildPackageJson(manager.packageName), null);
        Logger.d("Promotion.Manager", "#tryToDownloadApp   networkType = " + networkType);
    }
}
