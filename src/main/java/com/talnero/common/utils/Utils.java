/*
 * Two static helpers: a close that accepts null and swallows every failure, and the SIM's country
 * code read from the telephony service, "" when there is no service.
 */
package com.talnero.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.Closeable;

public class Utils {
    public static void close(Closeable closeable) {
        // Null is accepted so callers can close in a finally block without checking whether the
        // stream was ever opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing left to do with a stream that will not close
        }
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimCountryIso();
    }
}
