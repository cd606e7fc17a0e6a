/*
 * A plain mutable holder with getters and setters; nothing is checked or defaulted, so unset
 * strings read null and errorCode reads 0.
 */
package com.talnero.paysdk.bean;

/**
 * The outcome of one payment as the cashier reports it to the merchant.
 */
public class SPPayListenerResult {
    public enum ResultStatus { SUCCESS, CANCEL }

    /**
     * Null until setStatus runs, so callers reading it before the result is filled in must handle
     * null.
     */
    private ResultStatus status;
    private String message;
    /**
     * 0 when never set, which is the same as a code explicitly set to 0.
     */
    private int errorCode;
    private String extra;
    private String orderId;
    private String tradeNo;
    private String payOrderId;

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayOrderId() {
        return payOrderId;
    }
}
