/*
 * Resolves the download record on the calling thread, then runs the fetch and every callback
 * inside a TaskHelper task.
 */
package com.talnero.ads.download;

import android.content.Context;

import com.talnero.ads.entity.SourceDownloadRecord;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.io.IOException;

/**
 * The SDK's in-app download: fetches the params' URL into app storage on a worker thread and
 * tells the params' callbacks; InnerDownloadManager keeps the result by URL.
 */
public class AdSdkDownloaderManager {
    private static final String TAG = "AdSdkDownloader";

    public static void unifiedDownloader(Context context, final AdDownloadParams params) {
        if (!params.autoStart) {
            return;
        }
        // A stored record for the URL is reused, so a download that failed earlier resumes from
        // its partial file.
        final SourceDownloadRecord record = InnerDownloadManager.prepare(context, params.url);
        TaskHelper.exec(() -> {
            String url = params.url;
            params.callback.onStart(url, url);
            String finalUrl = null;
            try {
                finalUrl = InnerDownloadManager.download(record, params.callback);
            } catch (IOException e) {
                Logger.w(TAG, "download failed: " + url, e);
            }
            if (finalUrl != null) {
                // The file path comes from the shared record that download has just finished
                // writing.
                params.callback.onComplete(url, url, record.filePath);
            } else {
                params.callback.onFailed(url, url);
            }
            // Runs after onComplete or onFailed; on failure it gets the requested URL and false.
            params.finalUrlListener.onFinalUrl(finalUrl != null ? finalUrl : url, finalUrl != null);
        });
    }
}
