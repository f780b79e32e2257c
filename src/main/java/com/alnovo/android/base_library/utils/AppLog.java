/*
 * Sends each log call to logcat and, when AppConfig exists and has a LogSink, to that sink as
 * well. Many methods are aliases that forward to logTagged, logTaggedWarning or logException.
 * formatMessage only builds a string and logs nothing.
 */
package com.alnovo.android.base_library.utils;

import android.util.Log;

import com.alnovo.android.base_library.config.AppConfig;

/**
 * Logging: every call goes to logcat and is handed on to AppConfig's LogSink when one is set.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    /**
     * The sink is looked up on every call, so logging before any AppConfig exists goes to logcat
     * only.
     */
    private static LogSink sink() {
        AppConfig config = AppConfig.getInstance();
        return config != null ? config.getLogSink() : null;
    }

    public static void log(String message) {
        // String.valueOf prints a null message as "null" in logcat, while the sink receives the
        // original value, possibly null.
        Log.d(TAG, String.valueOf(message));
        if (sink() != null) sink().logMessage(message);
    }

    public static void log(String tag, String message) {
        logTagged(tag, message);
    }

    public static void log(String tag, String message, Exception e) {
        logException(tag, message, e);
    }

    public static void d(String tag, String message) {
        logTagged(tag, message);
    }

    public static void debug(String tag, String message) {
        logTagged(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
        if (sink() != null) sink().logMessage(message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        if (sink() != null) sink().logTagged(tag, message);
    }

    public static void logTagged(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        if (sink() != null) sink().logTagged(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
        if (sink() != null) sink().logWarning(message);
    }

    public static void logWarning(String tag, String message) {
        logTaggedWarning(tag, message);
    }

    public static void logTaggedWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
        if (sink() != null) sink().logTaggedWarning(tag, message);
    }

    public static void e(String tag, String message) {
        // This uses error level in logcat, but the sink receives it through logTaggedWarning.
        Log.e(tag, String.valueOf(message));
        if (sink() != null) sink().logTaggedWarning(tag, message);
    }

    public static void error(String tag, String message, Exception e) {
        logException(tag, message, e);
    }

    public static void logException(String tag, String message, Exception e) {
        // The sink gets the message and the exception in two separate calls, tagged message first.
        Log.e(tag, String.valueOf(message), e);
        if (sink() != null) {
            sink().logTagged(tag, message);
            sink().logException(e);
        }
    }

    /**
     * The message prefixed with the name of the thread that logs it; null stays null.
     */
    public static String formatMessage(String message) {
        // For example, "hello" logged on the main thread becomes "[main] hello".
        return message == null ? null : "[" + Thread.currentThread().getName() + "] " + message;
    }
}
