/*
 * Keeps payment timestamps in a static, thread-safe map shared by all callers. recordResultTime
 * writes the result moment, and getDuration subtracts two stored moments.
 */
package com.talnero.paysdk.internal.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The moments of a payment in milliseconds, under "key_pay_time" (start), "key_pay_cashier_time"
 * (cashier shown) and "key_pay_result_time" (result known).
 */
public class TimingTracker {
    private static Map<String, Long> times = new ConcurrentHashMap<>();

    public static void initialize() {
        // Swaps in a new empty map, whereas clear empties the current one.
        times = new ConcurrentHashMap<>();
    }

    public static void recordResultTime() {
        times.put("key_pay_result_time", System.currentTimeMillis());
    }

    /** The time from one moment to another, or 0 when either was not recorded. */
    public static long getDuration(String startKey, String endKey) {
        Long start = times.get(startKey);
        Long end = times.get(endKey);
        // For example, a start of 1000 and an end of 4500 give 3500. A missing key gives 0, never
        // an exception.
        return start == null || end == null ? 0 : end - start;
    }

    public static void clear() {
        times.clear();
    }
}
