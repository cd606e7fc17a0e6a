/*
 * Sends every call through write, which drops a message below the current level and otherwise
 * prints it with Log.println, adding the stack trace when a throwable is given. The level is one
 * static value for the whole process, and setCurrentLevel can change it at any time.
 */
package com.talnero.common.appertizers;

import android.util.Log;

import com.talnero.sdk_core.BuildConfig;

import java.util.Locale;

/**
 * The SDK's one logger. Levels follow android.util.Log (2 verbose ... 6 error); below the current
 * level nothing is written. Debugging means debug messages are written: by default only in a
 * debug build of the SDK.
 */
public class Logger {
    /**
     * Debug builds start at DEBUG (3) and other builds at INFO (4), so verbose messages are never
     * written by default.
     */
    private static int currentLevel = BuildConfig.DEBUG ? Log.DEBUG : Log.INFO;

    public static void setCurrentLevel(int level) {
        currentLevel = level;
    }

    public static boolean isDebugging() {
        return currentLevel <= Log.DEBUG;
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        if (level < currentLevel) {
            return;
        }
        // A null message prints as "null"; with a throwable, the message and the trace are joined
        // by a newline.
        Log.println(level, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }

    /**
     * Locale.US keeps number formatting the same on every device, so "%.1f" of 1.5 gives "1.5".
     * Formatting runs before the level check, so a dropped call still pays its cost.
     */
    private static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, format(fmt, args), null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, format(fmt, args), null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        write(Log.WARN, tag, "", tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        write(Log.ERROR, tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }
}
