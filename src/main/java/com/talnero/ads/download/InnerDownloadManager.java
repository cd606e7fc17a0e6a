/*
 * Keeps one JSON record per URL in a settings store and runs the HTTP fetch behind both
 * AdSdkDownloaderManager and SourceManager. Callers call prepare first, then call download on a
 * worker thread. The record object is shared with the caller, who reads its final status and sizes
 * after download returns or throws.
 */
package com.talnero.ads.download;

import android.content.Context;

import com.talnero.ads.entity.SourceDownloadRecord;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.update.openapi.InnerDownloadInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The downloads, kept by URL in the settings file "sdk_downloads": status -1 unknown (not
 * started), 0 downloading, 1 downloaded, 2 failed. A failed download resumes where its file ends.
 */
public class InnerDownloadManager {
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_FAILED = 2;
    private static final String TAG = "InnerDownloadManager";

    public static int getDownloadStatus(String url) {
        SourceDownloadRecord record = getDownloadRecord(url);
        // A URL that was never seen, or a record that fails to parse, reads as unknown.
        return record == null ? STATUS_UNKNOWN : record.status;
    }

    public static String getFilePath(String url) {
        SourceDownloadRecord record = getDownloadRecord(url);
        return record == null ? null : record.filePath;
    }

    public static SourceDownloadRecord getDownloadRecord(String url) {
        String saved = url == null ? null : store().get(url, null);
        try {
            return saved == null ? null : SourceDownloadRecord.fromString(saved);
        } catch (Exception e) {
            Logger.w(TAG, e);
            return null;
        }
    }

    /** The record of the URL, or a new one whose file goes to the app's "download" folder. */
    static SourceDownloadRecord prepare(Context context, String url) {
        SourceDownloadRecord record = getDownloadRecord(url);
        if (record == null) {
            // The file name comes from the URL's hash in hex, so the same URL always maps to the
            // same file and a later call can resume it. The new record is not saved here; its
            // first save happens inside download.
            File file = new File(new File(context.getFilesDir(), "download"), "dl_" + Integer.toHexString(url.hashCode()));
            record = new SourceDownloadRecord(url, file.getAbsolutePath(), STATUS_UNKNOWN);
        }
        return record;
    }

    /** Fetches the record's file; returns the URL it finally came from, or throws. */
    static String download(SourceDownloadRecord record, InnerDownloadInterface.InnerDownloadCallback progress) throws IOException {
        File file = new File(record.filePath);
        file.getParentFile().mkdirs();
        // Resumes only from a partial file; the file of a finished download is rewritten from
        // zero. Example: a failed record whose file holds 4096 bytes gives an offset of 4096.
        long offset = record.status != STATUS_DOWNLOADED && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(record.url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + record.url);
            }
            // A 200 means the server ignored the range and is sending the whole file, so the
            // offset drops to 0 and the file is overwritten instead of appended to.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            record.status = STATUS_DOWNLOADING;
            record.completedSize = offset;
            // The content length counts only the bytes still to come, so the offset is added back:
            // 4096 already held plus 6000 sent gives 10000. An unknown length (-1) leaves the
            // total one below the offset.
            record.totalSize = offset + connection.getContentLengthLong();
            // Saved before streaming, so the store shows the download in progress while bytes
            // arrive.
            save(record);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    record.completedSize += n;
                    if (progress != null) {
                        progress.onProgress(record.url, record.url, record.totalSize, record.completedSize);
                    }
                }
            }
            record.status = STATUS_DOWNLOADED;
            // The connection's URL after any redirects it followed; callers report this as the
            // final URL.
            return connection.getURL().toString();
        } catch (IOException e) {
            // The record is marked failed and the error rethrown; the finally block still saves
            // the record, so the partial file can resume on a later call.
            record.status = STATUS_FAILED;
            throw e;
        } finally {
            connection.disconnect();
            save(record);
        }
    }

    private static void save(SourceDownloadRecord record) {
        store().set(record.url, record.toString());
    }

    private static Settings store() {
        return new Settings(ObjectStore.getContext(), "sdk_downloads");
    }
}
