/*
 * Forwards app log calls to Firebase Crashlytics: exceptions are recorded as reports, tagged
 * messages are appended to the Crashlytics log, and tagged warnings are stored as custom keys.
 * Each of these methods checks isLoggingDisabled first and then uses the shared Crashlytics
 * instance.
 */
package com.alnovo.go_beauty.shared.images;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.LogSink;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger implements LogSink {

    @Override
    public void logException(Exception exception) {
        if(isLoggingDisabled()){
            return;
        }

        if(exception != null){
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void logMessage(String message) {

    }

    @Override
    public void logTagged(String tag, String message) {
        if(isLoggingDisabled()){
            return;
        }

        FirebaseCrashlytics.getInstance().log("tag - " + tag + " :\n" + message);
    }

    @Override
    public void logWarning(String message) {

    }

    @Override
    public void logTaggedWarning(String tag, String message) {
        if(isLoggingDisabled()){
            return;
        }
        message = AppLog.formatMessage(message);
        if(message == null){
            message = "";
        }
        // Setting a key that already exists overwrites its value, so only the latest warning for
        // each tag is kept.
        FirebaseCrashlytics.getInstance().setCustomKey(tag, message);
    }

    // Crashlytics reporting is always on
    private boolean isLoggingDisabled(){
        return false;
    }
}
