/*
 * Creates the OkHttpClient on the first call; synchronized so that concurrent first callers still
 * share one client.
 */
package com.talnero.net.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The okhttp client that the SDK's media and file downloads share.
 */
public class OkHttpClientFactory {
    private static OkHttpClient exoClient;

    public static synchronized Call.Factory obtainExoClient() {
        if (exoClient == null) {
            exoClient = new OkHttpClient();
        }
        return exoClient;
    }
}
