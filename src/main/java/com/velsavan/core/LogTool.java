package com.velsavan.core;

import android.util.Log;

/**
 * The SDK's logger. The message is a format string for the arguments that follow it; without
 * arguments it is logged as it is, so a '%' in a URL stays harmless.
 */
public final class LogTool {
    private static final String DEFAULT_TAG = "ZenSDK";

    private LogTool() {}

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
