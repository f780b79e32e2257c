/*
 * Static front over the backend that AppConfig supplies, with the in-process ValueCache in front
 * of it. Writes go to the cache only while the backend reports ready, and always go on to the
 * backend. Reads answer from the cache when they can; otherwise they ask the backend and cache
 * what comes back. The async flag chooses both the backend write mode and which cache map is used,
 * so a cached value is found only when read with the same flag it was written with.
 */
package com.alnovo.android.base_library.storage;

import com.alnovo.android.base_library.config.AppConfig;

/**
 * Storage support with pluggable backends, with in-memory caching
 */
public class StorageManager {

    public static String getSessionId() {
        return PreferenceStore.getSessionId();
    }

    public static void setSessionId(String sessionId) {
        PreferenceStore.setSessionId(sessionId);
    }

    /**
     * Clears both maps of ValueCache, then the backend, then the preference store.
     */
    public static void clearAll() {
        ValueCache.getInstance().clear();
        getBackend().clear();
        PreferenceStore.setSessionId(null);
    }

    /**
     * Looked up on every call, so a backend replaced in AppConfig is used from the next call on.
     */
    private static StorageBackend getBackend() {
        return AppConfig.getInstance().getStorageBackend();
    }

    public static <T> void putValue(String key, T value, Serializer<T> serializer, boolean async) {
        if (getBackend().isReady())
            putCached(key, value, async);
        getBackend().putAsync(key, value, serializer, async);
    }

    /**
     * Async writes go to the async map and sync writes to the sync map. getValue reads them
     * back by the same flag.
     */
    private static <T> void putCached(String key, T value, boolean async) {
        if (async)
            ValueCache.getInstance().putAsync(key, value);
        else
            ValueCache.getInstance().putSync(key, value);

    }

    /**
     * Defaults to an async write, which matches getString reading the async map.
     */
    public static void putString(String key, String value) {
        putString(key, value, true);
    }

    public static void putString(String key, String value, boolean async) {
        if (getBackend().isReady())
            putCached(key, value, async);
        getBackend().putString(key, value, async);
    }

    public static void putBoolean(String key, boolean value, boolean async) {
        putBoolean(key, value, async, false);
    }

    public static void putBoolean(String key, boolean value, boolean async, boolean useNative) {
        if (getBackend().isReady())
            putCached(key, value, async);
        getBackend().putBoolean(key, value, async);
    }

    public static <T> void getValue(String key, final ResultCallback<T> callback, final boolean async) {
        if (getBackend().isReady()) {
            // A cache hit needs both a non-null value and a callback; a null callback always falls
            // through to the backend. The cast is unchecked, so the key must hold a T.
            Object cachedValue = ValueCache.getInstance().getValue(key, async);
            if (cachedValue != null && callback != null) {
                callback.onResult((T) cachedValue);
                return;
            }
        }
        getBackend().getAsync(key, new ResultCallback<T>() {
            @Override
            public void onResult(T val) {
                // If the backend stopped being ready before the load finished, the value is
                // neither cached nor passed to the caller's callback.
                if (getBackend().isReady()) {
                    putCached(key, val, async);
                    if (callback != null)
                        callback.onResult(val);
                }
            }

            @Override
            public T loadInBackground(String storedValue) {
                if (callback != null)
                    return callback.loadInBackground(storedValue);
                else
                    return null;
            }

        });
    }

    public static String getString(String key, ResultCallback<String> callback) {
        return getStringCached(key, callback, true);
    }

    /**
     * A cache hit is returned directly (and handed to the callback); on a miss the backend supplies
     * the result.
     */
    public static String getStringCached(String key, ResultCallback<String> callback, boolean async) {
        if (getBackend().isReady()) {
            // The cached entry is cast to String, so the key must have been cached with a string.
            String val = (String) ValueCache.getInstance().getValue(key, async);
            if (val != null) {
                if (callback != null)
                    callback.onResult(val);
                return val;
            }
        }
        // On a miss the result is whatever the backend returns, and nothing is cached here.
        return getBackend().getString(key, callback);
    }

}
