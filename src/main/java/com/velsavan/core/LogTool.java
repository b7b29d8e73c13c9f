/*
 * Each level method passes the tag and the formatted message to android.util.Log, and the tagless
 * e and i use the SDK default tag. shareLog dumps recent logcat output into a plain-text share
 * intent.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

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
        // Resolves to the varargs overload with an empty argument array.
        e(DEFAULT_TAG, message);
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    /**
     * Opens the share sheet with the app's recent log.
     */
    public static void shareLog(Activity activity) {
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the buffer and exits, so the read loop ends, and -t 2000 keeps only the
            // last 2000 lines; this blocks the calling thread until logcat finishes.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", "2000"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // A failed read is still shared, with whatever lines were read and the error appended.
            log.append("log unavailable: ").append(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getPackageName() + " log")
                .putExtra(Intent.EXTRA_TEXT, log.toString());
        activity.startActivity(Intent.createChooser(intent, "Share log"));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            // A null message logs the text "null" instead of throwing.
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        // e.g. "%d ads loaded" with 3 gives "3 ads loaded"; specifiers that do not match the
        // arguments make String.format throw.
        return String.format(format, args);
    }
}
