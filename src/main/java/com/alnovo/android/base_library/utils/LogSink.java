/*
 * Lists the logging calls a backend must handle: messages, warnings (plain or tagged) and
 * exceptions.
 */
package com.alnovo.android.base_library.utils;

public interface LogSink {

    void logMessage(String message);

    void logTagged(String tag, String message);

    void logWarning(String message);

    void logTaggedWarning(String tag, String message);

    void logException(Exception exception);
}
