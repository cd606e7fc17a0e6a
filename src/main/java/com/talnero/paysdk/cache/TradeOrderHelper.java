/*
 * Creates a trade order on the server from the merchant's payment parameters. createTradeOrder
 * copies the merchant fields into a TradeOrderRequest, attaches encrypted risk-control data built
 * from device info and stored extra info, and sends the request with a TradeCreateCallback that
 * logs or reports the outcome.
 */
package com.talnero.paysdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.core.trade.TradeOrderRequest;
import com.talnero.paysdk.prefs.PreferenceStore;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.utils.DeviceInfoProvider;
import com.talnero.paysdk.utils.RiskControlEncryptor;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TradeOrderHelper {
    public static void createTradeOrder(Context context, SPMerchantParam param) {
        Logger.d("SPTradeHelper", "createTradeOrder");
        // A null parameter sends no request and reports nothing.
        if (param == null) {
            return;
        }
        TradeOrderRequest request = new TradeOrderRequest();
        request.setMerchantId(param.getMerchantId());
        request.setOrderId(param.getOrderId());
        request.setTotalAmount(param.getTotalAmount());
        request.setCurrency(param.getCurrency());
        request.setCallbackUrl(param.getCallbackUrl());
        request.setSubject(param.getSubject());
        request.setCustId(param.getCustId());
        request.setToken(param.getToken());
        request.setCountryCode(param.getCountryCode());
        request.setDescription(param.getDescription());
        request.setExtra(param.getExtra());
        request.setTimeoutInSeconds(param.getTimeoutInSeconds());
        request.setLanguage(param.getLanguage());
        request.setUserDetail(param.getUserDetail());
        // Risk control info, encoded and attached to the request
        try {
            JSONObject jsonObject = new JSONObject();
            Map<String, Object> deviceInfo = DeviceInfoProvider.getDeviceInfo(context);
            jsonObject.put("app_id", deviceInfo.get("app_id"));
            jsonObject.put("app_ver", deviceInfo.get("app_ver"));
            jsonObject.put("ad_app_id", deviceInfo.get("ad_app_id"));
            jsonObject.put("device_id", deviceInfo.get("device_id"));
            // The SDK version fields are fixed values, not read from device info.
            jsonObject.put("sdk_ver", 10203);
            jsonObject.put("sdk_ver_name", "1.2.03");

            // Keys from the stored sunit_extra_info JSON are merged after the device fields, so a
            // stored key such as app_id replaces the device value; malformed extra info is skipped
            // and the device fields alone are sent.
            String extraDataStr = PreferenceStore.getString("sunit_extra_info");
            if (!TextUtils.isEmpty(extraDataStr)) {
                try {
                    JSONObject jso = new JSONObject(extraDataStr);
                    Iterator<String> iterator = jso.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        jsonObject.put(key, jso.get(key));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.d("SPTradeHelper", "WindControlInfo=" + jsonObject.toString());
            // Any failure while building or encrypting this data is swallowed, and the request is
            // still sent without risk-control info.
            request.setWindControlInfo(RiskControlEncryptor.encrypt(jsonObject.toString()));
        } catch (Exception e) {
        }

        request.setCallback(new TradeCreateCallback());
        request.execute(context);
    }
}
