/*
 * Called once for each started download from AdSdkDownloaderManager's task, after the download
 * callback has reported.
 */
package com.talnero.ads.download;

/**
 * Told once a download ends: the URL the file finally came from (after redirects; the asked URL
 * when it failed) and whether the file landed.
 */
public interface FinalUrlListener {
    void onFinalUrl(String finalUrl, boolean success);
}
