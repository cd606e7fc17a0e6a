/*
 * Drives the update prompt. showUpdateDialog puts a confirm/cancel callback on the shared
 * UpdateDialog instance and hands it to showDialog, which shows it on the host activity only after
 * three guards pass. Confirm first tries to install an APK that was already downloaded and
 * checked. If that fails, it removes the old system download entry and restarts the download
 * through DownloadUtils.jumpByType. Cancel forwards to UpdateManager. The last dialog fetched is
 * kept in a static field, which the confirm path reads back to dismiss it.
 */
package sunit.update.flow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.update.openapi.SUnitUpdate;

import sunit.update.core.UpdateManager;
import sunit.update.settings.SdkSettings;
import sunit.update.stats.StatsReporter;

public class DialogManager {

    /**
     * Set by showUpdateDialog and read back through getDialog; null until the first call.
     */
    public static UpdateDialog dialog;

    public static boolean isForceUpdate() {
        return UpdateUtils.isForcedUpdate();
    }

    public static boolean installDownloadedApk(Context context) {
        return tryInstallLocalApk(context);
    }

    public static void showUpdateDialog(final Context context, final SUnitUpdate.UpdateResultListener listener) {
        dialog = UpdateDialog.getInstance();
        dialog.setCallback(new UpdateDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                StatsReporter.reportDialogClick(context, "1");
                // The dialog is dismissed only when the local install was started. Otherwise it
                // stays open while the stale download is cleared and a new one begins.
                if (installDownloadedApk(context)) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                } else {
                    resetDownload(context, listener);
                }

            }

            @Override
            public void onCancel() {
                StatsReporter.reportDialogClick(context, "0");
                cancelUpdate(context, listener);
            }

        });
        showDialog(dialog, listener);
    }

    public static void notifyCancel(final Context context, SUnitUpdate.UpdateResultListener listener) {
        UpdateManager.getInstance().onUpdateCancel(context, listener);
    }

    public static void removeDownloadTask(final Context context, SUnitUpdate.UpdateResultListener listener) {
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A missing id falls back to 0. A non-numeric stored value throws here, but the
            // finally block still restarts the download before that exception propagates.
            long id = Long.parseLong(SdkSettings.getInstance().getString("download_id", "0"));
            manager.remove(id);
        } finally {
            DownloadUtils.jumpByType(context, listener);
        }
    }

    public static void resetDownload(Context context, SUnitUpdate.UpdateResultListener listener) {
        removeDownloadTask(context, listener);
    }

    public static void cancelUpdate(Context context, SUnitUpdate.UpdateResultListener listener) {
        notifyCancel(context, listener);
    }

    public static UpdateDialog getDialog() {
        return dialog;
    }

    public static boolean tryInstallLocalApk(Context context) {
        return DownloadUtils.tryInstallLocalFile(context);
    }


    public static void showDialog(UpdateDialog updateDialog, SUnitUpdate.UpdateResultListener listener) {
        if (updateDialog == null) {
            Logger.w("DialogManager", "#updateDialog = null");
            notifyFailure(listener, "#updateDialog is null and can't show dialog");
            return;
        }
        if (updateDialog.isShowing()) {
            Logger.d("DialogManager", "#showDialog showing return");
            notifyFailure(listener, "#updateDialoog isVisible");
            return;
        }
        Activity activity = AssistantZygoteProvider.getHostActivity();
        if (activity == null) {
            Logger.d("DialogManager", "#showDialog activity null");
            notifyFailure(listener, "#showDialog activity is null and can't show dialog");
            return;
        }

        // Under forced update the dialog cannot be cancelled, and setContent receives false as its
        // second argument.
        updateDialog.setCancelable(!isForceUpdate());
        updateDialog.setContent(UpdateUtils.getUpdateDescription(), !isForceUpdate());
        updateDialog.show(activity, "GameUpdateDialogFragment");
        Logger.d("DialogManager", "#showDialog");
        StatsReporter.reportDialogShow(activity.getApplicationContext());
    }

    /**
     * Every show failure reports code 1005 with a message naming the guard that failed. A null
     * listener silently drops it.
     */
    public static void notifyFailure(SUnitUpdate.UpdateResultListener mListener, String msg) {
        if (mListener != null) {
            mListener.onResult(1005, msg);
        }
    }

}
