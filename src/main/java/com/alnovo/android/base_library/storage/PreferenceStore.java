package com.alnovo.android.base_library.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnovo.android.base_library.config.AppConfig;

/**
 * Keeps the backend session id, which requests send in AppConfig's auth header.
 */
public class PreferenceStore {

    private static final String KEY = "session";

    private static SharedPreferences prefs() {
        Context context = AppConfig.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName() + ".session", Context.MODE_PRIVATE);
    }

    /**
     * The current session id, or null when logged out.
     */
    public static String getSessionId() {
        return prefs().getString(KEY, null);
    }

    /**
     * Replaces the session id with the given one; null forgets it.
     */
    public static void setSessionId(String sessionId) {
        prefs().edit().putString(KEY, sessionId).commit();
    }
}
