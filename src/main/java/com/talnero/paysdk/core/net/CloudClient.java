/*
 * Sends one request synchronously: it takes the URL and JSON body from the request, posts them,
 * and wraps the answer text in a CloudResponse. TradeOrderRequest calls it from a TaskHelper
 * worker.
 */
package com.talnero.paysdk.core.net;

import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;
import com.talnero.paysdk.core.net.response.CloudResponse;
import com.talnero.paysdk.network.request.BaseRequest;

import java.io.IOException;

/**
 * Posts a request's parameters as JSON to its URL; an answer other than 200 is an IOException.
 */
public class CloudClient {
    public static CloudResponse send(BaseRequest request) throws IOException {
        UrlResponse response = HttpUtils.postJSON(request.getUrl(), request.getBody(), 15000, 30000);
        // Any status other than 200 becomes an IOException whose message holds the URL and the
        // response, so no body is parsed for it.
        if (response.getStatusCode() != 200) {
            throw new IOException(request.getUrl() + ": " + response);
        }
        return new CloudResponse(response.getContent());
    }
}
