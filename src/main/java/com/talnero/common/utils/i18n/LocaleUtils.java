/*
 * Formats with Locale.US so that digits and decimal marks do not change with the device language:
 * "%.1f" with 1.5 gives "1.5", never "1,5".
 */
package com.talnero.common.utils.i18n;

import java.util.Locale;

public class LocaleUtils {
    /** Formats the same way whatever the device's language, as SQL and protocol text need. */
    public static String formatStringIgnoreLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
