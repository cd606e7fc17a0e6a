/*
 * Carries one download request as public, changeable fields, filled through the fluent Builder and
 * read by AdSdkDownloaderManager. Fields left unset keep the Java defaults of null, 0 or false.
 */
package com.talnero.ads.download;

import com.talnero.update.openapi.InnerDownloadInterface;

/**
 * What AdSdkDownloaderManager.unifiedDownloader downloads and whom it tells.
 */
public class AdDownloadParams {
    public String packageName;
    public int versionCode;
    public String name;
    public long size;
    public String url;
    public String gpUrl;
    public boolean innerDownload;
    /**
     * Both listeners are called without null checks once a download starts, so set them whenever
     * autoStart is true.
     */
    public InnerDownloadInterface.InnerDownloadCallback callback;
    public FinalUrlListener finalUrlListener;
    public int actionType;
    public String portal;
    /**
     * False by default, and then unifiedDownloader returns at once without downloading or calling
     * any callback.
     */
    public boolean autoStart;

    public static class Builder {
        /**
         * build returns this same instance rather than a copy, so calling an append method after
         * build changes params that were already handed out.
         */
        private final AdDownloadParams params = new AdDownloadParams();

        public Builder appendPkgInfo(String packageName, String sign, int versionCode, String name, long size) {
            params.packageName = packageName;
            params.versionCode = versionCode;
            params.name = name;
            params.size = size;
            return this;
        }

        public Builder appendUrls(String url, String gpUrl, String[] trackUrls) {
            params.url = url;
            params.gpUrl = gpUrl;
            return this;
        }

        public Builder appendIsInnerDownload(boolean innerDownload) {
            params.innerDownload = innerDownload;
            return this;
        }

        public Builder appendCallbacks(InnerDownloadInterface.InnerDownloadCallback callback, FinalUrlListener finalUrlListener) {
            params.callback = callback;
            params.finalUrlListener = finalUrlListener;
            return this;
        }

        public Builder actionType(int actionType) {
            params.actionType = actionType;
            return this;
        }

        public Builder portal(String portal) {
            params.portal = portal;
            return this;
        }

        public Builder autoStart(boolean autoStart) {
            params.autoStart = autoStart;
            return this;
        }

        public AdDownloadParams build() {
            return params;
        }
    }
}
