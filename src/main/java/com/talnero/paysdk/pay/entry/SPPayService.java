/*
 * Holds a global switch that stays true unless the caller sets it false.
 */
package com.talnero.paysdk.pay.entry;

public class SPPayService {
    /** Whether the SDK's own ids go with each trade order's risk control info. */
    public static boolean isSetSunitExtraInfo = true;
}
