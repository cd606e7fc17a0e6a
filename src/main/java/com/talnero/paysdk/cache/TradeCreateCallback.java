/*
 * Handles the outcome of the trade creation request started by TradeOrderHelper: success is only
 * logged, and failure is reported as a /Cashier/CreateTrade/0 event before returning false.
 */
package com.talnero.paysdk.cache;

import android.content.Context;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.core.model.base.BaseConfig;
import com.talnero.paysdk.internal.http.response.TradeCallback;
import com.talnero.paysdk.internal.stats.EventReporter;

import java.util.HashMap;
import java.util.Map;

final class TradeCreateCallback extends TradeCallback {
    @Override
    public void onSuccess(Context context, BaseConfig result) {
        Logger.d("SPTradeHelper", "createTradeOrder success. " + (result != null ? result.toString() : "result is null"));
    }

    @Override
    public boolean onFailure(Exception e, Context context, BaseConfig result) {
        // The message prefers the server result's text, then the exception message, then the fixed
        // text " e is null" when both are null.
        String msg = result != null ? result.toString() : e != null ? e.getMessage() : " e is null";
        Map<String, String> map = new HashMap<>();
        map.put("errMsg", msg);
        EventReporter.getInstance().reportWithContext(context, "VE_Result", "/Cashier/CreateTrade/0", map);
        return false;
    }
}
