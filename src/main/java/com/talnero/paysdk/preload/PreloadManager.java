/*
 * Keeps a disk cache of web resources so that a WebView can be served local copies. preload()
 * checks a ConfigBean's URL list against the cache, keyed by a hash of each URL, and hands
 * whatever is missing or fails its checksum to a DownloadTask. That task calls back into
 * downloadFile for each entry, which fetches the file over HTTP, stores the body and removes it
 * again when the stored bytes don't match the expected MD5. interceptRequest and interceptUrl
 * later look up the same hash key and wrap a hit in a WebResourceResponse. All of this shares the
 * one FileCache owned by the singleton.
 */
package com.talnero.paysdk.preload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.core.preload.cache.FileCache;
import com.talnero.paysdk.preload.config.ConfigBean;
import com.talnero.paysdk.preload.config.ConfigBean.PreloadItem;
import com.talnero.paysdk.utils.HashUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PreloadManager {
    static String TAG = "preload.SPPreloadManager";
    private static PreloadManager instance;
    /**
     * Both timeouts are in milliseconds (15 s to connect, 30 s to read) and are applied to every
     * download connection.
     */
    private final int connectTimeout = 15000;
    private final int readTimeout = 30000;
    private FileCache cache;

    /**
     * Only reached through getInstance; the cache is built from whatever context ObjectStore
     * returns at that moment.
     */
    private PreloadManager() {
        this.cache = new FileCache(ObjectStore.getContext());
    }

    public static PreloadManager getInstance() {
        // Created lazily; the second null check inside the lock stops two threads that arrive
        // together on first use from each building a manager.
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unwraps the request URL and defers to interceptUrl; a null request or URL gives null,
     * meaning there is no cached copy.
     */
    public WebResourceResponse interceptRequest(Context context, WebResourceRequest webResourceRequest) {
        if (webResourceRequest != null && webResourceRequest.getUrl() != null) {
            return interceptUrl(context, webResourceRequest.getUrl().toString());
        }

        return null;
    }

    /**
     * Returns null for an empty URL, a missing cache, a cache miss or any exception while reading.
     * Otherwise the cached stream is returned unread inside the response.
     */
    public WebResourceResponse interceptUrl(Context context, String url) {
        WebResourceResponse response = null;
        if (TextUtils.isEmpty(url)){
            return null;
        } else {
            try {
                if (cache != null) {
                    // Must produce the same key that preload and downloadFile store under, since
                    // all three use HashUtils.hashKey on the URL.
                    String key = HashUtils.hashKey(url);
                    InputStream inputStream = cache.get(key);
                    if (inputStream != null) {
                        Logger.d(TAG, "intercept hit cache  url=" + url);
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        // The MIME type is guessed from the URL's extension: for example
                        // ".../page.html" gives "html" and then "text/html". An unknown extension
                        // yields a null type.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                        String type = mimeTypeMap.getMimeTypeFromExtension(ext);
                        response = new WebResourceResponse(type, "", inputStream);
                    }
                }
            } catch (Exception exception) {
            }

            return response;
        }
    }

    /**
     * Returns quietly on a null bean, a null URL list or a missing cache, and swallows any
     * exception, so callers never see a failure.
     */
    public void preload(ConfigBean bean) {
        try {
            Logger.d(TAG, "preload start");
            if (bean != null) {
                if (bean.getPreloadUrls() != null) {
                    if (cache != null) {
                        Map<String, PreloadItem> needDownFiles = new HashMap<>();

                        for (int i = 0; i < bean.getPreloadUrls().size(); ++i) {
                            PreloadItem item = bean.getPreloadUrls().get(i);
                            // Items that are null or have an empty URL are logged and skipped.
                            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                                String fileHash = HashUtils.hashKey(item.getUrl());
                                InputStream cached = cache.get(fileHash);
                                // A file is skipped when its hash key is empty, or when a cached
                                // copy exists and its MD5 equals the item's. Anything else is
                                // queued, including a cached copy with a different checksum.
                                if (TextUtils.isEmpty(fileHash) || cached != null && item.getMd5().equals(HashUtils.fileMd5(cached))) {
                                    Logger.d(TAG, "cache has file don't need download. " + item.getUrl());
                                } else {
                                    // The map is keyed by URL hash, so two items with the same URL
                                    // collapse into one entry and the later item wins.
                                    needDownFiles.put(fileHash, item);
                                }
                            } else {
                                Logger.d(TAG, "item is invalid. " + (item != null ? "url=" + item.getUrl() : "null"));
                            }
                        }

                        if (needDownFiles.size() > 0) {
                            // Every queued file goes into a single task, so files are fetched in
                            // sequence rather than in parallel.
                            startDownloads(needDownFiles);
                        } else {
                            Logger.d(TAG, "don't need to download file");
                        }
                    }
                }
            }

            Logger.d(TAG, "preload finish");
        } catch (Exception exception) {
        }


    }

    private void startDownloads(Map<String, PreloadItem> needDownFiles) {
        if (needDownFiles != null && needDownFiles.size() != 0) {
            Logger.d(TAG, "doWork tid=" + Thread.currentThread().getId());
            TaskHelper.exec(new DownloadTask(this, needDownFiles));
        }
    }

    /**
     * cacheUrl is the hash key under which the body is stored; the file is fetched from
     * item.getUrl().
     */
    void downloadFile(String cacheUrl, PreloadItem item) {
        if (item != null) {
            PreloadManager.DurationTimer timer = new PreloadManager.DurationTimer();
            HttpURLConnection con = null;

            try {
                con = (HttpURLConnection) (new URL(item.getUrl())).openConnection();
                con.setConnectTimeout(connectTimeout);
                con.setReadTimeout(readTimeout);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setInstanceFollowRedirects(true);
                // Only an exact 200, reached after any redirects, is stored; every other status is
                // just logged.
                if (200 != con.getResponseCode()) {
                    Logger.d(TAG, "download failed. url=" + item.getUrl());
                } else {
                    InputStream is = con.getInputStream();
                    // The body is written to the cache before it is verified, so the check below
                    // reads it back from the cache rather than from the network.
                    this.cache.put(cacheUrl, is);
                    // With no expected MD5, the file is kept without any check.
                    if (!TextUtils.isEmpty(item.getMd5())) {
                        // a file whose checksum cannot be verified is removed from the cache
                        boolean verified = false;
                        try {
                            String md5hash = HashUtils.fileMd5(this.cache.get(cacheUrl));
                            verified = item.getMd5().equals(md5hash);
                        } catch (Exception ignored) {
                        }
                        if (!verified) {
                            Logger.d(TAG, "invalid file and remove it from cache. " + item.getUrl());
                            this.cache.remove(cacheUrl);
                        }
                    }
                    Logger.d(TAG, "download successed, save to cache. url=" + item.getUrl());
                }
            } catch (Exception e) {
                // Failures are logged rather than rethrown, which lets DownloadTask move on to the
                // next file.
                Logger.d(TAG, "download exp=" + e.getMessage() + ". url=" + item.getUrl());
                if (con != null) {
                    con.disconnect();
                }
            }

            // Runs after both success and failure, so the logged time covers every attempt,
            // measured from when the timer was created.
            timer.logDuration();
        }

    }

    /**
     * Wall-clock timer: startTime is taken when the instance is created, and logDuration logs the
     * milliseconds elapsed since then.
     */
    private static class DurationTimer {
        public long startTime = System.currentTimeMillis();

        public void logDuration() {
            long duration = System.currentTimeMillis() - this.startTime;
            Logger.d(PreloadManager.TAG, "duration=" + duration);
        }
    }
}
