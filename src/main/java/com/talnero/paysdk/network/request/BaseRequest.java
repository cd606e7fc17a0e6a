/*
 * Base of gateway requests. Subclasses add parameters through addParam and name their base URL key
 * and path. CloudClient reads getUrl and getBody, and the subclass's parseResponse turns the
 * answer into a BaseConfig.
 */
package com.talnero.paysdk.network.request;

import com.talnero.paysdk.config.ConfigUrlManager;
import com.talnero.paysdk.core.model.base.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A gateway request: its parameters, and the URL made of the base URL of its key and its path.
 */
public abstract class BaseRequest {
    private final JSONObject params = new JSONObject();
    private String hostKey;
    private String tag;

    public void setHostKey(String hostKey) {
        this.hostKey = hostKey;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void addParam(String key, Object value) {
        try {
            // Putting a key again replaces its value, and in Android's org.json a null value
            // removes the key.
            params.put(key, value);
        } catch (JSONException ignored) {
            // only a non-finite number is refused
        }
    }

    protected abstract BaseConfig parseResponse(JSONObject body) throws Exception;

    protected abstract String getUrlKey();

    public abstract String getPath();

    public String getUrl() {
        // The path is appended with no separator added, and the base URL is looked up again on
        // every call.
        return ConfigUrlManager.getInstance().getUrl(getUrlKey()) + getPath();
    }

    public byte[] getBody() {
        // The body is the parameters' JSON text encoded as UTF-8 bytes.
        return params.toString().getBytes(StandardCharsets.UTF_8);
    }
}
