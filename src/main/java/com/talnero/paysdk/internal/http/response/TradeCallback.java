/*
 * Implemented by callers of TradeOrderRequest. onFailure gets a null exception when an answer came
 * but its code or bizCode was not 0.
 */
package com.talnero.paysdk.internal.http.response;

import android.content.Context;

import com.talnero.paysdk.core.model.base.BaseConfig;

/**
 * Hears how a trade order request ended, on the main thread. The result is null when no answer
 * came.
 */
public abstract class TradeCallback {
    public abstract void onSuccess(Context context, BaseConfig result);

    public abstract boolean onFailure(Exception e, Context context, BaseConfig result);
}
