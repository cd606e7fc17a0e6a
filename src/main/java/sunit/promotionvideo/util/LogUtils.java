/*
 * Writes a growing debug line.
 */
package sunit.promotionvideo.util;

import com.talnero.common.appertizers.Logger;

public class LogUtils {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the value to the line and writes the line to the debug log under the tag. */
    public static void appendAndLog(Object value, StringBuilder builder, String tag) {
        // The builder is changed in place, so repeated calls with the same builder log longer and
        // longer lines.
        Logger.d(tag, builder.append(value).toString());
    }
}
