/*
 * Wraps the raw answer text. getBody parses it again on each call, and toString gives back the
 * unparsed text.
 */
package com.talnero.paysdk.core.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudResponse {
    private final String content;

    public CloudResponse(String content) {
        this.content = content;
    }

    /** The answer's JSON, or null when the answer was empty. */
    public JSONObject getBody() throws JSONException {
        // An empty answer gives null rather than a JSONException, but text that is not a JSON
        // object still throws.
        return content.isEmpty() ? null : new JSONObject(content);
    }

    @Override
    public String toString() {
        return content;
    }
}
