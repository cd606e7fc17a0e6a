/*
 * Merchant-implemented receiver of a payment's outcome, identified by the order id.
 */
package com.talnero.paysdk.pay.entry;

/**
 * The merchant's ear for a payment's end: code 10000 is paid, any other code is not.
 */
public interface SPPayCallback {
    void onResult(int code, String orderId, String message, String extra);
}
