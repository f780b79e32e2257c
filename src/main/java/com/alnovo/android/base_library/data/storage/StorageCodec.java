/*
 * Implements StorageBackend on a private SharedPreferences file, storing every value as a string.
 * Async puts and gets are queued on one worker thread, and their results are posted back to the
 * main thread. The plain writes and getString run directly on the caller's thread.
 */
package com.alnovo.android.base_library.data.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.storage.ResultCallback;
import com.alnovo.android.base_library.storage.Serializer;
import com.alnovo.android.base_library.storage.StorageBackend;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * StorageBackend on SharedPreferences. Values are stored as strings. Serializing and loading run
 * in order on one worker thread, and results come back on the main thread. Async writes are
 * applied, sync writes committed.
 */
public class StorageCodec implements StorageBackend {

    /**
     * A single thread keeps putAsync and getAsync in submission order, so a getAsync queued after
     * a putAsync on the same key sees the new value.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SharedPreferences prefs() {
        Context context = AppConfig.getInstance().getContext();
        // The file is the package name plus ".storage", separate from PreferenceStore's ".session"
        // file, so clear leaves the session id alone.
        return context.getSharedPreferences(context.getPackageName() + ".storage", Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value, boolean async) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (async)
            editor.apply();
        else
            editor.commit();
    }

    @Override
    public void clear() {
        prefs().edit().clear().commit();
    }

    @Override
    public boolean isReady() {
        // prefs() dereferences AppConfig's instance, so storage is usable only after an AppConfig
        // has been built.
        return AppConfig.getInstance() != null && AppConfig.getInstance().getContext() != null;
    }

    @Override
    public void putBoolean(String key, boolean value, boolean async) {
        // Booleans are stored as the strings "true" and "false".
        putString(key, String.valueOf(value), async);
    }

    @Override
    public <T> void putAsync(final String key, final T value, final Serializer<T> serializer, final boolean async) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                putString(key, serializer.serialize(value), async);
            }
        });
    }

    @Override
    public <T> void getAsync(final String key, final ResultCallback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A missing key hands null to loadInBackground; its result is then delivered
                // through onResult on the main thread.
                final T value = callback.loadInBackground(prefs().getString(key, null));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(value);
                    }
                });
            }
        });
    }

    /**
     * Returns the stored value at once and also hands it to the callback when one is given.
     */
    @Override
    public String getString(String key, ResultCallback<String> callback) {
        // Unlike getAsync, the callback runs at once on the caller's thread.
        String value = prefs().getString(key, null);
        if (callback != null)
            callback.onResult(value);
        return value;
    }
}
