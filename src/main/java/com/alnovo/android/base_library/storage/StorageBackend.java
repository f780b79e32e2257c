/*
 * Contract a storage backend fulfils for StorageManager: string and boolean writes with an async
 * choice, typed reads and writes through Serializer and ResultCallback, clearing, and a readiness
 * check that gates caching.
 */
package com.alnovo.android.base_library.storage;

/**
 * Abstraction of a storage backend
 */
public interface StorageBackend {

    void putString(String key, String value, boolean async);

    void clear();

    boolean isReady();

    void putBoolean(String key, boolean value, boolean async);

    <T> void putAsync(String key, T value, Serializer<T> serializer, boolean async);

    <T> void getAsync(String key, ResultCallback<T> callback);

    String getString(String key, ResultCallback<String> callback);

}
