/*
 * Sends one blocking POST through HttpURLConnection and returns the answer already read into a
 * UrlResponse, so it must run off the main thread.
 */
package com.talnero.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /** POSTs the body as JSON; timeouts in milliseconds. */
    public static UrlResponse postJSON(String url, byte[] body, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Try-with-resources closes the request body before the response is asked for; a
            // failure to connect or a timeout propagates as IOException.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // UrlResponse reads the whole body here, before finally disconnects, so the returned
            // object needs no open stream.
            return new UrlResponse(connection);
        } finally {
            connection.disconnect();
        }
    }
}
