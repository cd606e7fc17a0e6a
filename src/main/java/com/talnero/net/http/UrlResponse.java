/*
 * The constructor does all the work: it reads the status code, picks the body stream by it, and
 * copies that stream fully into memory as UTF-8 text. Both fields are final, so a response never
 * changes once built.
 */
package com.talnero.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A finished HTTP answer: the status and the whole body, read at once so that the connection may
 * be closed before the content is used.
 */
public class UrlResponse {
    private final int statusCode;
    private final String content;

    public UrlResponse(HttpURLConnection connection) throws IOException {
        statusCode = connection.getResponseCode();
        // From 400 up the body comes on the error stream; that stream can be null, and then
        // content is "".
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream body = in) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops on any result that
                // is not positive.
                for (int n; (n = body.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // Bytes are decoded once, after all are read, so a UTF-8 character split across two buffer
        // reads stays whole.
        content = out.toString("UTF-8");
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "UrlResponse{statusCode=" + statusCode + ", content=" + content + "}";
    }
}
