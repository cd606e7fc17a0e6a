/*
 * All state is static and shared, so only one download's package, URL, version and video item are
 * tracked at a time, and starting a new download overwrites them. When the download ends, the
 * downloading flag is cleared; a landed file then goes to Installer and is reported as
 * AT_INSTALL_START. installReceiver and handlerThread belong to the same download and are stopped
 * together by release, either on failure or once the install is seen.
 */
package sunit.at.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.apk.PackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;
import sunit.promotionvideo.item.VideoItem;
import sunit.update.core.Installer;
import sunit.update.settings.FileUris;

/**
 * The one in-app download of a promoted APK at a time: its offer, the install intent once the file
 * is there, the notification tap that installs or opens it, and the wait for the install. A
 * promotion video's download (videoItem set) reports the video's own events.
 */
public class InnerDownloadUtil {
    private static final String TAG = "InnerDownloadUtil";

    /**
     * Atomic, so the download manager's worker thread and other callers all see the same value.
     */
    public static final AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Set only when a download completes; a notification tap falls back to it when its intent
     * carries no path.
     */
    public static String apkFilePath;
    public static String downloadUrl;
    public static String packageName;
    public static String apkSign;
    public static String funcType;
    /**
     * Both the notification receiver and the install watcher check against this version to decide
     * whether the app counts as installed.
     */
    public static int versionCode;
    public static int jumpType;
    /**
     * A non-null value marks the current download as a promotion video's, which switches every
     * install report to the video's own stats.
     */
    public static VideoItem videoItem;
    public static InstallResultReceiver installReceiver;
    public static InstallHandlerThread handlerThread;

    /**
     * The download ended: with the file, its install intent follows; without it (success false or
     * no path), the download's receiver and thread stop.
     */
    public static void onDownloadComplete(String path, boolean success) {
        downloading.set(false);
        Context context = ObjectStore.getContext();
        // An empty path counts as a failure even when success is true.
        if (!success || TextUtils.isEmpty(path)) {
            release(context);
            return;
        }
        // Stored before installing, so a later notification tap can install from the same file
        // again.
        apkFilePath = path;
        install(context, path);
    }

    public static void install(Context context, String path) {
        try {
            // Exceptions from building the URI or starting the installer are only logged, so the
            // start report is skipped whenever the install can't start.
            Installer.startInstall(context, FileUris.fromFile(context, new File(path)));
            report(context, "AT_INSTALL_START");
        } catch (Exception e) {
            Logger.e(TAG, "#install e = " + e);
        }
    }

    public static void release(Context context) {
        try {
            if (installReceiver != null) {
                // unregisterReceiver throws for a receiver that isn't registered, and the catch
                // turns that into a no-op.
                context.unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
            // not registered
        }
        // Cleared even when unregistering failed, so a second release leaves the receiver alone.
        installReceiver = null;
        if (handlerThread != null) {
            // quit stops the thread's looper and drops any check still queued.
            handlerThread.quit();
        }
    }

    private static void report(Context context, String event) {
        if (videoItem != null) {
            // Any event other than AT_INSTALL_START counts as the finish.
            if (event.equals("AT_INSTALL_START")) {
                sunit.promotionvideo.stats.StatsReporter.reportInstallStart(context, videoItem.packageName, videoItem.jumpType);
            } else {
                sunit.promotionvideo.stats.StatsReporter.reportInstallFinish(context, videoItem.packageName, videoItem.jumpType);
            }
            return;
        }
        // A float-ball download sends the event with the session id, function type, package and
        // jump type.
        HashMap<String, String> params = StatsReporter.buildCommonParams(context);
        params.put("sid", StatsReporter.sessionId);
        params.put("funcType", funcType);
        params.put("gamePackage", packageName);
        params.put("jumpType", String.valueOf(jumpType));
        FloatBallUtils.sendStatsEvent(context, event, params);
    }

    /**
     * A tap on the download's notification: opens the app once installed, else installs the file.
     */
    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("downloadUrl");
            // An intent without downloadUrl is handled as this download's. One for another URL is
            // ignored, for example a tap on an older download's notification after a new download
            // started.
            if (url != null && !url.equals(downloadUrl)) {
                return;
            }
            // When getAppStatus counts the app as installed for versionCode, the app is opened
            // instead of installed again; with no launch intent, nothing happens.
            if (PackageUtils.getAppStatus(context, packageName, versionCode) == PackageUtils.APP_STATUS_INSTALLED) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    // A receiver's context is not an activity, so starting one from it needs a new
                    // task.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
                return;
            }
            String path = intent.getStringExtra("filePath");
            // The intent's path comes first and the last completed file second; nothing happens
            // unless the chosen path is an existing file.
            path = TextUtils.isEmpty(path) ? apkFilePath : path;
            if (path != null && new File(path).isFile()) {
                install(context, path);
            }
        }
    }

    /**
     * Checks every few seconds, for up to half an hour, whether the offered version got installed;
     * reports it once, then stops.
     */
    public static class InstallHandlerThread extends HandlerThread {
        /**
         * Checks run 5000 ms apart, and 360 checks × 5 s = 1800 s, which is the half-hour limit.
         */
        private static final long PERIOD = 5000;
        private static final int CHECKS = 360;
        /**
         * Counts the checks made so far; it is touched only on this thread's looper.
         */
        private int checks;

        public InstallHandlerThread() {
            super("AT.InstallHandlerThread");
        }

        @Override
        protected void onLooperPrepared() {
            // Created here because the looper exists only once the thread has started.
            final Handler handler = new Handler(getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = ObjectStore.getContext();
                    if (PackageUtils.getAppStatus(context, packageName, versionCode) == PackageUtils.APP_STATUS_INSTALLED) {
                        report(context, "AT_INSTALL_FINISH");
                        // Releases the receiver and quits this thread, so the finish is reported
                        // only once.
                        release(context);
                    } else if (++checks < CHECKS) {
                        // Reposts the same Runnable, so the checks chain one after another and
                        // never overlap.
                        handler.postDelayed(this, PERIOD);
                    } else {
                        // After the last check, the thread quits without sending a report.
                        quit();
                    }
                }
            }, PERIOD);
        }
    }
}
