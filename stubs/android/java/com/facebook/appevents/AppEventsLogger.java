// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: events go to the device log
// (android.util.Log, tag "AppEventsLogger") instead of Facebook's server.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }
}
