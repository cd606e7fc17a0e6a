/*
 * Builds the parameter map of a pay event through chained setters, each storing one named value as
 * text. build hands back the builder's own map, not a copy, so later setters still change it.
 */
package com.talnero.paysdk.internal.stats;

import java.util.HashMap;
import java.util.Map;

public class EventMapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public EventMapBuilder setPayDuration(long payDuration) {
        // The duration is kept as decimal text; for example, 3500 becomes "3500".
        map.put("payDuration", String.valueOf(payDuration));
        return this;
    }

    public EventMapBuilder setOrderId(String orderId) {
        map.put("orderId", orderId);
        return this;
    }

    public EventMapBuilder setTradeNo(String tradeNo) {
        map.put("tradeNo", tradeNo);
        return this;
    }

    public EventMapBuilder setPayOrderId(String payOrderId) {
        map.put("payOrderId", payOrderId);
        return this;
    }

    public EventMapBuilder setStatus(String status) {
        map.put("status", status);
        return this;
    }

    public Map<String, String> build() {
        return map;
    }
}
