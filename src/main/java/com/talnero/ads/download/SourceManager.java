/*
 * Starts source downloads in a TaskHelper task through InnerDownloadManager and answers whether a
 * finished download can still be used. The expiry is set on the record before the fetch, so it is
 * stored together with the record.
 */
package com.talnero.ads.download;

import com.talnero.ads.entity.SourceDownloadRecord;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;

import java.io.File;
import java.io.IOException;

/**
 * Source downloads (apps, images) that stay cached until their expiry time; kept by
 * InnerDownloadManager under their URL.
 */
public class SourceManager {
    private static final String TAG = "SourceManager";

    /** A finished download of the URL whose file is there and whose expiry has not passed. */
    public static boolean hasCache(String url) {
        SourceDownloadRecord record = InnerDownloadManager.getDownloadRecord(url);
        // expireAt is compared with the wall clock in epoch milliseconds, so a record stored with
        // 0 never counts as cached. The file check catches a file that was deleted after its
        // download finished.
        return record != null && record.status == InnerDownloadManager.STATUS_DOWNLOADED
                && record.expireAt > System.currentTimeMillis() && new File(record.filePath).exists();
    }

    public static void startDownloadAPK(String url, long expireAt, int priority, String extraJson, SourceDownloadListener listener) {
        startDownload(url, expireAt, listener);
    }

    public static void startDownloadImg(String url, long expireAt, int priority, String extraJson, SourceDownloadListener listener) {
        startDownload(url, expireAt, listener);
    }

    private static void startDownload(final String url, final long expireAt, final SourceDownloadListener listener) {
        // Reuses a stored record, so a failed source resumes and a finished one is fetched again
        // from zero.
        final SourceDownloadRecord record = InnerDownloadManager.prepare(ObjectStore.getContext(), url);
        record.expireAt = expireAt;
        TaskHelper.exec(() -> {
            if (listener != null) {
                listener.onStart(record);
            }
            int code = 0;
            String msg = "";
            try {
                // No progress is reported; the fetch itself fills in the record's sizes.
                InnerDownloadManager.download(record, null);
            } catch (IOException e) {
                Logger.w(TAG, "download failed: " + url, e);
                code = -1;
                // String.valueOf turns a missing message into the text "null", so msg is never
                // null.
                msg = String.valueOf(e.getMessage());
            }
            if (listener != null) {
                listener.onResult(code == 0, record, code, msg);
            }
        });
    }
}
