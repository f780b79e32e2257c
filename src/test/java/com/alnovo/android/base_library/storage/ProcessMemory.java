package com.alnovo.android.base_library.storage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from test to test in one JVM, while SharedPreferences
 * start empty for each test. These helpers drop StorageManager's in-memory cache, as a new process
 * would, so that reads go to what StorageCodec stored.
 */
public final class ProcessMemory {

    private ProcessMemory() {
    }

    public static void forget() {
        try {
            Field instance = ValueCache.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The process ends and the system starts the application again on the same storage. */
    public static void restartApplication() {
        forget();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
