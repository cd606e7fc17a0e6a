/*
 * Holds the shared state of one promotion flow. A PromotionTask fills appInfo and packageName from
 * the server response, then passes downloadListener to the download calls. The listener's
 * callbacks read those same fields to report stats, store a dialog expiry time and, when the
 * server params ask for it, show the promotion dialog. The task reads context and request
 * directly, so both must be set before a task runs. The task clears the requesting flag once its
 * request returns.
 */
package sunit.promotioncore.manager;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.talnero.ads.download.SourceDownloadListener;
import com.talnero.ads.entity.SourceDownloadRecord;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.promotion.core.openapi.PromotionApp;
import com.talnero.promotion.core.utils.PromotionSettingUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.promotioncore.stats.StatsReporter;

public class PromotionManager {
    public Context context;
    public JSONObject appInfo;
    public PromotionRequest request;
    public boolean requesting = false;
    public String packageName;

    public static PromotionManager instance;

    /**
     * Returns the value it stores, so a caller can set and test the flag in one expression.
     */
    public static boolean setRequesting(PromotionManager manager, boolean requesting) {
        manager.requesting = requesting;
        return requesting;
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static PromotionManager getInstance() {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

    /**
     * Reads appInfo from stored settings only while no response has set it. On a parse failure it
     * logs and returns null, and the next call tries again.
     */
    public JSONObject getAppInfo(Context context) {
        if (appInfo == null) {
            try {
                appInfo = new JSONObject(PromotionSettingUtils.getAppInfo(context));
            } catch (JSONException e) {
                Logger.e("Promotion.Manager", e.toString());
            }
        }
        return appInfo;
    }

    /**
     * Builds the tag sent with each download, e.g. {"from":"SUnitSDK","packageName":"x"}. It
     * returns an empty string if building fails.
     */
    public static String buildPackageJson(String packageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("from", "SUnitSDK");
            json.put("packageName", packageName);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public SourceDownloadListener downloadListener = new SourceDownloadListener() {
        // Created once per listener instance, so the start and finish events of this manager's
        // downloads share one pve_id that links them.
        public String sessionId = UUID.randomUUID().toString();

        @Override
        public void onStart(SourceDownloadRecord record) {
            Logger.i("Promotion.Manager", "#SourceDownload onStart");
            StatsReporter.reportDownloadStart(context, sessionId, packageName);
        }

        @Override
        public void onResult(boolean isOk, SourceDownloadRecord record, int errorCode, String msg) {
            Logger.i("Promotion.Manager", "#SourceDownload onResult success = " + isOk + " , record = " + record.toString() + " , code = " + errorCode + " , msg = " + msg);
            StatsReporter.reportDownloadFinish(context, sessionId, packageName, isOk);
            // Runs before the expiry is stored. It acts only on success and delays its UI work by
            // 1000 ms.
            showDialogIfNeeded(isOk);
            if (isOk && getAppInfo(context) != null) {
                // For example, impressionDay 3 gives now + 3 × 86,400,000 = now + 259,200,000 ms.
                // A missing key reads as 0, and the expiry is then the current time.
                long expireTime = System.currentTimeMillis() + appInfo.optInt("impressionDay") * DateUtils.DAY_IN_MILLIS;
                PromotionSettingUtils.setPromotionDialogExpireTime(context, packageName, expireTime);
                Logger.i("Promotion.Manager", "#SourceDownload success setExpireTime = " + expireTime);
            }
        }

        @Override
        public String getTag() {
            return "Promotion.Manager";
        }
    };

    /**
     * The dialog shows only when the download succeeded and appInfo's "params" string parses to
     * JSON with isDownloadedShow true. A missing appInfo, an empty params string or bad JSON
     * leaves it hidden. It reads the appInfo field directly rather than through getAppInfo.
     */
    public final void showDialogIfNeeded(boolean isOk) {
        if (!isOk) {
            return;
        }
        boolean isDownloadShow = false;
        if (appInfo != null) {
            String params = appInfo.optString("params");
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject json = new JSONObject(params);
                    isDownloadShow = json.optBoolean("isDownloadedShow");
                } catch (JSONException e) {
                    Logger.d("Promotion.Manager", e.toString());
                }
            }
        }
        if (!isDownloadShow) {
            return;
        }
        // Shows the dialog over the host activity once the 1000 ms delay given to exec has passed.
        TaskHelper.UITask uiTask = new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                PromotionApp.showPromotionDialogNow(AssistantZygoteProvider.getHostActivity());
            }
        };
        TaskHelper.exec(uiTask, 1000L);
    }
}
