/*
 * Wraps the merchant's order JSON without copying fields out. Each getter reads its key from the
 * object on demand, getParaMap lists every key, and toJsonString gives the text back.
 */
package com.talnero.paysdk.pay.entry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The merchant's order, kept as its JSON; absent fields read "" (and 0).
 */
public class SPMerchantParam {
    private final JSONObject json;

    private SPMerchantParam(JSONObject json) {
        this.json = json;
    }

    /**
     * Only a JSON object is accepted. Malformed text or an array throws JSONException, so bad
     * input produces no instance.
     */
    public static SPMerchantParam createFromJsonString(String jsonString) throws JSONException {
        return new SPMerchantParam(new JSONObject(jsonString));
    }

    public String getMerchantId() {
        return json.optString("merchantId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getTotalAmount() {
        // optString turns a number into text, so 9.99 reads as "9.99".
        return json.optString("totalAmount");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getCallbackUrl() {
        return json.optString("callbackUrl");
    }

    public String getSubject() {
        return json.optString("subject");
    }

    public String getCustId() {
        return json.optString("custId");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getCountryCode() {
        return json.optString("countryCode");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getExtra() {
        return json.optString("extra");
    }

    public int getTimeoutInSeconds() {
        // A string such as "30" is converted to 30, and a value that is not a number reads as 0.
        return json.optInt("timeoutInSeconds");
    }

    public String getLanguage() {
        return json.optString("language");
    }

    public String getUserDetail() {
        return json.optString("userDetail");
    }

    public Map<String, Object> getParaMap() {
        // Each call builds a fresh map, so changing it does not change the order JSON. Nested
        // objects and arrays come out as org.json objects.
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns the stored value as it is, including JSONObject.NULL for a JSON null.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
