/*
 * Delivers the final outcome of a payment session. finishPayment looks up the session held by
 * PaySessionManager, settles its result and hands it to notifyCallback, which reports first and
 * calls the merchant callback last. TimingTracker is shared state here: the result time must be
 * stamped before durations are read, and the tracker is cleared after reporting.
 */
package com.talnero.paysdk.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnero.common.lang.ObjectStore;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.database.DatabaseHelper;
import com.talnero.paysdk.internal.stats.EventMapBuilder;
import com.talnero.paysdk.internal.stats.EventReporter;
import com.talnero.paysdk.internal.storage.TimingTracker;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;
import com.talnero.paysdk.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class PayResultDispatcher {

    /**
     * Stores the session key in the activity's current intent under the extra name sppManagerKey;
     * the existing intent is modified in place.
     */
    public static void attachManagerKey(Activity activity, int sppManagerKey) {
        Intent intent = activity.getIntent();
        intent.putExtra("sppManagerKey", sppManagerKey);
    }

    /**
     * Only a known key whose session has a callback is notified and then removed, so a repeat call
     * with the same key just closes the database, which happens on every path.
     */
    public static void finishPayment(SPPayListenerResult spPayListenerResult, int sppManagerKey) {
        PaymentSession session = PaySessionManager.getInstance().getSession(sppManagerKey);

        if (session != null && session.getCallback() != null) {

            // A result already stored on the session wins over the argument; a null argument with
            // nothing stored becomes a cancel result with error code 10009.
            if (session.getListenerResult() == null) {
                if (spPayListenerResult == null) {
                    spPayListenerResult = new SPPayListenerResult();
                    spPayListenerResult.setStatus(SPPayListenerResult.ResultStatus.CANCEL);
                    spPayListenerResult.setMessage("cancel");
                    spPayListenerResult.setErrorCode(10009);
                }

                session.setListenerResult(spPayListenerResult);
            }

            // Order id and extra are always overwritten from the merchant parameters, whatever the
            // result carried.
            session.getListenerResult().setExtra(session.getMerchantParam().getExtra());
            session.getListenerResult().setOrderId(session.getMerchantParam().getOrderId());

            notifyCallback(session.getListenerResult(), session.getCallback(), session.getMerchantParam());

            PaySessionManager.getInstance().removeSession(sppManagerKey);
        }

        DatabaseHelper.getInstance().close();
    }

    /**
     * The result time is stamped before reportFinish reads the key_pay_result_time duration. The
     * merchant callback gets the code from toResultCode and the result's own order id, message and
     * extra.
     */
    public static void notifyCallback(final SPPayListenerResult payListenerResult, final SPPayCallback callback, SPMerchantParam merchantParam) {
        //统计结果
        TimingTracker.recordResultTime();
        reportFinish(payListenerResult, merchantParam);
        reportGameResult(ObjectStore.getContext(), payListenerResult, merchantParam);

        if (callback != null) {
            callback.onResult(toResultCode(payListenerResult), payListenerResult.getOrderId(), payListenerResult.getMessage(), payListenerResult.getExtra());
        }
    }

    /**
     * Maps a success status to 10000 and any other status to the result's own error code, so the
     * cancel result built in finishPayment yields 10009.
     */
    public static int toResultCode(SPPayListenerResult payListenerResult) {
        if (payListenerResult.getStatus() == SPPayListenerResult.ResultStatus.SUCCESS) {
            return 10000;
        }
        else {
            return payListenerResult.getErrorCode();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    // 统计

    private static void reportFinish(SPPayListenerResult payListenerResult, SPMerchantParam merchantParam) {
        if (payListenerResult == null) {
            return;
        }

        // Both durations are measured from the key_pay_time mark: cashierDur to the cashier mark,
        // payDur to the result mark that notifyCallback has just recorded.
        long cashierDur = TimingTracker.getDuration("key_pay_time", "key_pay_cashier_time");
        long payDur = TimingTracker.getDuration("key_pay_time", "key_pay_result_time");
        Map<String, String> map = new EventMapBuilder().setPayDuration(payDur)
                .setOrderId(merchantParam != null ? merchantParam.getOrderId() : "")
                .setTradeNo(payListenerResult.getTradeNo())
                .setPayOrderId(payListenerResult.getPayOrderId())
                .setStatus(payListenerResult.getStatus().ordinal() + "").build();
        map.put("cashierDur", cashierDur + "");
        map.put("errCode", payListenerResult.getErrorCode() + "");
        map.put("message", payListenerResult.getMessage());
        EventReporter.getInstance().report("VE_Stub", "/Cashier/Finish/0", map);

        TimingTracker.clear();
    }

    private static void reportGameResult(Context context, SPPayListenerResult payListenerResult, SPMerchantParam merchantParam) {
        if (EventListenerHolder.getInstance().getListener() == null) {
            return;
        }

        try {
            HashMap<String, String> param = ParamUtils.toStringMap(merchantParam.getParaMap());

            // A null result is reported as code 10003 with the message Unknown error.; any
            // exception, such as one from a null merchant parameter, is caught and ignored, so
            // notifyCallback still reaches the merchant callback.
            param.put("code", "" + (payListenerResult != null ? PayResultDispatcher.toResultCode(payListenerResult) : 10003));
            param.put("message", payListenerResult != null ? payListenerResult.getMessage() : "Unknown error.");

            EventListenerHolder.getInstance().getListener().onEvent(context, "game_paymentresult", param);
        } catch (Exception e) {
        }
    }
}
