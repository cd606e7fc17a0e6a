/*
 * Runs the in-app download and install path for an update. jumpByType picks the channel from the
 * configured JumpType and falls back to the inner downloader, which reports through
 * downloadCallback. The callback posts the dialog size, progress and finished paths to
 * progressHandler, so the shared UpdateDialog and the Installer are driven on the handler's
 * thread. A finished file is installed only after its version and MD5 match the upgrade config. A
 * broadcast receiver, registered when a download starts, handles notification clicks by launching
 * the updated app or installing the file.
 */
package sunit.update.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.update.openapi.InnerDownloadInterface;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.utils.CommonUtils;

import java.io.File;

import sunit.update.core.Installer;
import sunit.update.gp.GpDownloader;
import sunit.update.inner.InnerUpdateHelper;
import sunit.update.settings.FileUris;
import sunit.update.settings.SdkSettings;
import sunit.update.shareit.ShareItDownloader;
import sunit.update.stats.StatsReporter;

public class DownloadUtils {

  /**
   * Created during class initialization, so it binds to the looper of the thread that first loads
   * this class. Code 100 carries the total size in arg1. Code 200 carries the size in arg1 and the
   * fraction as a Float in obj. Code 300 carries the file path in obj.
   */
  public static Handler progressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 200:
          int max = msg.arg1;
          float progress = (float) msg.obj;
          handleProgress(progress, max);
          break;

        case 100:
          int total = msg.arg1;
          handleDialogMax(total);
          break;

        case 300:
          String path = (String) msg.obj;
          handleInstallPath(path);
          break;
      }
    }
  };

  public static void postDialogMax(long maxProgress) {
    sendDialogMax(maxProgress);
  }

  public static void handleDialogMax(long maxProgress) {
    showProgressDialog(maxProgress);
  }

  public static UpdateDialog progressDialog;

  public static void postProgress(float fraction, long max) {
    sendProgress(fraction, max);
  }

  public static void handleProgress(float fraction, long max) {
    updateProgressDialog(fraction, max);
  }

  public static void postInstallPath(String path) {
    // Drops any path still queued, so only the latest finished file is installed.
    progressHandler.removeMessages(300);
    Message message = new Message();
    message.what = 300;
    message.obj = path;
    progressHandler.sendMessage(message);
  }

  public static void handleInstallPath(String path) {
    installApk(path);
  }

  public static void showProgressDialog(long max) {
    progressDialog = UpdateDialog.getInstance();
    progressDialog.setTotalSize((int) max);
  }

  public static boolean isMd5Matched(String downloadPath) {
    String md5 = UpdateUtils.getUpgradeString("apkMd5");
    String localMd5 = CommonUtils.getMD5Value(downloadPath);
    // An empty local hash never matches, and a missing expected hash fails the equals check, so
    // both cases return false.
    if (!TextUtils.isEmpty(localMd5) && localMd5.equals(md5)) {
      return true;
    }
    return false;
  }

  public static boolean isDownloadVersionMatch() {
    // download_version defaults to 0, so with nothing stored only a config versionCode of 0
    // matches.
    int downloadVersion = SdkSettings.getInstance().getInt("download_version", 0);
    int versionCode = UpdateUtils.getUpgradeInt("versionCode");
    if (versionCode == downloadVersion) {
      return true;
    }
    return false;
  }

  public static JumpType getJumpType() {
    return readJumpType();
  }

  public static JumpType readJumpType() {
    return UpdateUtils.getDownloadType();
  }


  public static boolean tryShareItDownload(final Context context, SUnitUpdate.UpdateResultListener listener) {
    return ShareItDownloader.download(context, listener);
  }

  public static boolean tryGpDownload(final Context context, SUnitUpdate.UpdateResultListener listener) {
    return GpDownloader.download(context, listener);
  }

  public static void startDownload(final Context context, SUnitUpdate.UpdateResultListener listener) {
    // The notification receiver is registered after the download is requested and replaces any
    // earlier one.
    InnerUpdateHelper.startDownload(context, downloadCallback, listener);
    registerNotifyReceiver(context);
  }

  public static InnerDownloadInterface.InnerDownloadCallback downloadCallback =  new InnerDownloadInterface.InnerDownloadCallback() {

    @Override
    public void onComplete(String url, String downloadId, String downloadPath) {
      StatsReporter.reportDownloadFinish(ObjectStore.getContext(), "3");
      dismissProgressDialog();
      onInstallPathReady(downloadPath);
    }

    @Override
    public void onFailed(String url, String downloadId) {
      StatsReporter.reportDownloadError(ObjectStore.getContext(), "5", "");
      dismissProgressDialog();
    }

    @Override
    public void onProgress(String url, String downloadId, long total, long writeBytes) {
      // Example: 3,000,000 of 12,000,000 bytes written gives fraction 0.25 with total 12,000,000.
      postProgress((float) writeBytes / total, total);

    }

    @Override
    public void onStart(String url, String downloadId) {
      StatsReporter.reportDownloadStart(ObjectStore.getContext(), "5");
      long max = UpdateUtils.getUpgradeLong("apkSize");
      // Status -1 is handled as a fresh download and only sets the dialog total from the
      // configured apkSize. Any other status resumes by reporting the completed bytes against that
      // same size; for example, 2,500,000 of 10,000,000 gives 0.25.
      int status = InnerDownloadManager.getDownloadStatus(downloadId);
      if (-1 == status) {
        postDialogMax(max);
      } else {
        long downloadProgress = InnerDownloadManager.getDownloadRecord(downloadId).getCompletedSize();
        postProgress((float) downloadProgress / max, max);
      }
    }
  };

  public static void updateProgressDialog(float fraction, long max) {
    UpdateDialog dialog = progressDialog;
    // With no dialog held yet, the shared instance is fetched and given the byte total before the
    // regular progress update.
    if (dialog == null) {
      dialog = progressDialog = UpdateDialog.getInstance();
      dialog.updateProgressBytes(fraction, (int) max);
    }
    dialog.updateProgress(fraction, max);
  }

  public static void dismissProgressDialog() {
    dismissDialog();
  }

  public static void dismissDialog() {
    if (progressDialog == null) {
      progressDialog = UpdateDialog.getInstance();
    }
    // Only a showing dialog is dismissed. The field is cleared either way, so the next progress
    // update fetches the instance again.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }

  public static void installApk(String downloadPath) {
    JumpType type = readJumpType();
    File file = new File(downloadPath);
    Installer.install(ObjectStore.getContext(),
            FileUris.fromFile(ObjectStore.getContext(), file),
            downloadPath, type);
  }

  public static boolean tryInstallLocalFile(final Context context) {
    // Returns false as soon as any check fails: no stored path, no regular file at it, a stored
    // download_version differing from the config versionCode, or an MD5 mismatch. True means the
    // Installer was called, not that installation finished.
    String downloadPath = SdkSettings.getInstance().getString("download_path", "");
    if (TextUtils.isEmpty(downloadPath)) {
      return false;
    }

    File file = new File(downloadPath);
    if (!file.exists() || !file.isFile() || !isDownloadVersionMatch() || !isMd5Matched(downloadPath)) {
      return false;
    }

    JumpType type = readJumpType();
    Installer.install(context,
            FileUris.fromFile(context, file),
            file.getAbsolutePath(), type);
    return true;
  }

  public static void onInstallPathReady(String downloadPath) {
    installOnMainOrPost(downloadPath);
  }

  public static void installOnMainOrPost(String downloadPath) {
    // Off the main thread, the path goes through progressHandler instead of being installed
    // directly.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      installApk(downloadPath);
    } else {
      postInstallPath(downloadPath);
    }
  }

  public static void sendProgress(float fraction, long max) {
    // Removing the pending 200 message first keeps at most one progress update queued, so a fast
    // download cannot flood the handler and only the newest fraction is shown.
    progressHandler.removeMessages(200);
    Message msg = new Message();
    msg.what = 200;
    msg.arg1 = (int) max;
    msg.obj = fraction;
    progressHandler.sendMessage(msg);
  }

  public static void sendDialogMax(long max) {
    progressHandler.removeMessages(100);
    Message msg = new Message();
    msg.what = 100;
    msg.arg1 = (int) max;
    progressHandler.sendMessage(msg);
  }


  /**
   * Answers the notification-click broadcast for the current upgrade only. A downloadUrl that
   * differs from the configured one is ignored, and a match unregisters the receiver before
   * acting. Any exception is logged and swallowed.
   */
  public static class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
      try {
        if (null == intent) {
          return;
        }
        String downloadUrl = intent.getStringExtra("downloadUrl");
        String downloadPath = intent.getStringExtra("filePath");
        String portal = intent.getStringExtra("portal");
        JumpType triggerType = getJumpType();
        String upgradeDownloadUrl = UpdateUtils.getUpgradeString("downloadUrl");
        String pkgName = UpdateUtils.getUpgradeString("packageName");
        int versionCode = UpdateUtils.getUpgradeInt("versionCode");

        //downloadUrl equals
        if (downloadUrl.equals(upgradeDownloadUrl)) {
          unregisterNotifyReceiver(context);
          // Status 1 from PackageUtils leads to launching the package instead of installing.
          // Otherwise the file needs a non-empty path and an MD5 match.
          if (PackageUtils.getAppStatus(context, pkgName, versionCode) == 1) {
            Intent startActIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (startActIntent != null) {
              startActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(startActIntent);
            }
          } else if (!TextUtils.isEmpty(downloadPath) && isMd5Matched(downloadPath)) {
            Installer.install(ObjectStore.getContext(),
                    FileUris.fromFile(ObjectStore.getContext(), new File(downloadPath)),
                    downloadPath, triggerType);
          } else {
            Logger.d("DownloadUtils", "file md5 not matched, skip install");
          }
        }
      } catch (Exception e) {
        Logger.d("DownloadUtils", "exception is" + e.getMessage());
      }
    }
  }

  public static DownloadReceiver receiver = null;

  public static void registerNotifyReceiver(Context context) {
    IntentFilter intentFilter = new IntentFilter("com.sunit.download.notify.click");
    // Unregistering first keeps at most one receiver registered through this field.
    unregisterNotifyReceiver(context);
    receiver = new DownloadReceiver();
    context.registerReceiver(receiver, intentFilter);
  }

  public static void unregisterNotifyReceiver(Context context) {
    // Unregistering a receiver that is not registered throws, and that exception is ignored here.
    try {
      if (receiver != null) {
        context.unregisterReceiver(receiver);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  public static void jumpByType(final Context context, SUnitUpdate.UpdateResultListener listener) {
    JumpType triggerType = readJumpType();

    // SHAREIT and GP fall back to the inner download when their downloader returns false. Both
    // system types go straight to it, and UNKNOWN only logs.
    switch (triggerType) {
      case SHAREIT:
        if (!tryShareItDownload(context, listener)) {
          startDownload(context, listener);
        }
        break;
      case GP:
        if (!tryGpDownload(context, listener)) {
          startDownload(context, listener);
        }
        break;
      case SYSTEM_DOWNLOAD:
      case SYSTEM_DOWNLOAD_SILENCE:
        startDownload(context, listener);
        break;
      default:
        Logger.d("DownloadUtils", "Get jump type error and do nothing!");
        break;
    }
  }

}
