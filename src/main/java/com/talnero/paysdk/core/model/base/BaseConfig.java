/*
 * Reads a gateway answer once through parseJson and keeps its text, its data object and two flags,
 * which the getters then report. A fresh instance reports both flags false, null data and an empty
 * raw until it is parsed.
 */
package com.talnero.paysdk.core.model.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway answer: {"code":0,"bizCode":0,"data":{...}}. code 0 is a served request, bizCode 0 a
 * request the business accepted; data holds the payload. No answer leaves raw empty.
 */
public class BaseConfig {
    private String raw = "";
    private JSONObject data;
    private boolean success;
    private boolean bizOk;

    /**
     * A null object returns at once and leaves every field as it was.
     */
    public void parseJson(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        raw = obj.toString();
        // A missing or non-numeric code reads as -1 and so counts as failure. For example,
        // {"code":0,"bizCode":5} gives success true and bizOk false.
        success = obj.optInt("code", -1) == 0;
        bizOk = obj.optInt("bizCode", -1) == 0;
        data = obj.optJSONObject("data");
    }

    public JSONObject getData() {
        return data;
    }

    public String getRaw() {
        return raw;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isBizOk() {
        return bizOk;
    }

    @Override
    public String toString() {
        return raw;
    }
}
