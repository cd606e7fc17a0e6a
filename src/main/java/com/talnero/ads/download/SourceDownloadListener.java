/*
 * Both methods are called only for a non-null listener; the record passed to onResult holds the
 * status and sizes the download left behind.
 */
package com.talnero.ads.download;

import com.talnero.ads.entity.SourceDownloadRecord;

/**
 * Told by SourceManager, on its worker thread, when a source download starts and how it ended
 * (code 0 on success, -1 with the error's message on failure).
 */
public interface SourceDownloadListener {
    void onStart(SourceDownloadRecord record);

    void onResult(boolean success, SourceDownloadRecord record, int code, String msg);

    String getTag();
}
