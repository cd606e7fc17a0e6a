/*
 * Holds the state of one payment: merchant parameters, trade number, the merchant callback, the
 * final result and a hash code of the entry activity. toJson and fromJson persist only the
 * merchant parameters, trade number, entry hash code and the current build type, so the callback
 * and result live only in memory. The trade number and entry hash code setters keep the first
 * meaningful value they receive.
 */
package com.talnero.paysdk.cache;

import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.config.ConfigUrlManager;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSession {
    private int entryActivityHashCode;
    private SPMerchantParam merchantParam;
    private String tradeNo;
    private SPPayCallback callback;
    private SPPayListenerResult listenerResult;

    public PaymentSession() {
    }

    // region getter and setter
    public void setMerchantParam(SPMerchantParam merchantParam) {
        this.merchantParam = merchantParam;
    }

    public SPMerchantParam getMerchantParam() {
        return merchantParam;
    }

    /**
     * Returns null when no merchant parameters are set.
     */
    public String getOrderId() {
        return merchantParam != null ? merchantParam.getOrderId() : null;
    }

    public SPPayCallback getCallback() {
        return callback;
    }

    public SPPayListenerResult getListenerResult() {
        return listenerResult;
    }

    public String getTradeNo() {
        return tradeNo;
    }
    // endregion

    public String toJson() {
        Map<String, Object> map = new HashMap<>();
        // Missing merchant parameters are left out; present ones are stored as a nested JSON
        // string, not as an object.
        if (merchantParam != null) {
            map.put("merchantParam", merchantParam.toJsonString());
        }
        map.put("tradeNo", tradeNo);
        map.put("entryActivityHashCode", entryActivityHashCode);
        // The build type is saved only when ConfigUrlManager has a non-empty one.
        if (!TextUtils.isEmpty(ConfigUrlManager.getBuildType())) {
            map.put("buildType", ConfigUrlManager.getBuildType());
        }
        JSONObject jsonObject = new JSONObject(map);

        return jsonObject.toString();
    }

    public static PaymentSession fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A saved build type is applied only when ConfigUrlManager has none yet, so a value
            // already set in this process wins; errors while applying it are ignored.
            if (jsonObject.has("buildType")) {
                if (ConfigUrlManager.getBuildType() == null) {
                    try {
                        ConfigUrlManager.setBuildType(jsonObject.getString("buildType"));
                        Logger.d("SPManagerParam", "restore buildType=" + ConfigUrlManager.getBuildType());
                    } catch (Exception e) {
                    }
                }
            }

            PaymentSession paymentSession = new PaymentSession();
            // merchantParam and entryActivityHashCode must be present. A missing one throws
            // JSONException and the whole restore yields null, so a session saved without
            // merchantParam cannot be restored. A tradeNo saved as null stays unset.
            paymentSession.setMerchantParam(SPMerchantParam.createFromJsonString(jsonObject.getString("merchantParam")));
            paymentSession.setTradeNo(jsonObject.isNull("tradeNo") ? null : jsonObject.getString("tradeNo"));
            paymentSession.setEntryActivityHashCode(jsonObject.getInt("entryActivityHashCode"));

            return paymentSession;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "tradeNo: " + tradeNo
                + " entryActivityHashCode: " + entryActivityHashCode
                + " merchantParam: " + (merchantParam != null ? merchantParam.toString() : null);
    }

    public void setCallback(SPPayCallback callback) {
        this.callback = callback;
    }

    public void setTradeNo(String tradeNo) {
        // Null or empty values are ignored, so once a trade number is set it can be replaced only
        // by another non-empty one.
        if (!TextUtils.isEmpty(tradeNo)) {
            this.tradeNo = tradeNo;
        }
    }

    public void setListenerResult(SPPayListenerResult listenerResult) {
        this.listenerResult = listenerResult;
    }

    public String getExtra() {
        return merchantParam != null ? merchantParam.getExtra() : null;
    }

    public void setEntryActivityHashCode(int entryActivityHashCode) {
        // Only the first non-zero value is kept: setting 42 then 99 leaves 42, while setting 0
        // leaves the field open for a later value.
        if (this.entryActivityHashCode == 0) {
            this.entryActivityHashCode = entryActivityHashCode;
        }
    }
}
