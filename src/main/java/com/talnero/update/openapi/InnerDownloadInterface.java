/*
 * Holds only the nested callback type. Each method names the download by both its URL and its id;
 * onComplete alone carries the landed file's path, and onProgress gives total and written counts.
 */
package com.talnero.update.openapi;

/**
 * The in-app download's progress callbacks. The shared download manager calls them on its worker
 * thread; the download id is the download's URL.
 */
public interface InnerDownloadInterface {

    interface InnerDownloadCallback {
        void onStart(String url, String downloadId);

        void onProgress(String url, String downloadId, long total, long written);

        void onComplete(String url, String downloadId, String path);

        void onFailed(String url, String downloadId);
    }
}
