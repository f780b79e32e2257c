package com.alnovo.android.base_library.storage;

import java.util.HashMap;

/**
 * Simple value cache
 */
class ValueCache {

    private static ValueCache instance;

    /**
     * Holds values written with async true; getValue reads them when async is true.
     */
    private HashMap<String, Object> asyncValues = new HashMap<>();

    /**
     * Holds values written with async false; clear empties it too.
     */
    private HashMap<String, Object> syncValues = new HashMap<>();

    static ValueCache getInstance() {
        if (instance == null)
            instance = new ValueCache();
        return instance;
    }

    private ValueCache() {
    }

    void clear() {
        asyncValues.clear();
        syncValues.clear();
    }

    void putAsync(String key, Object value) {
        asyncValues.put(key, value);
    }

    void putSync(String key, Object value) {
        syncValues.put(key, value);
    }

    /**
     * A missing key gives null from either map.
     */
    Object getValue(String key, boolean async) {
        return async ? asyncValues.get(key) : syncValues.get(key);
    }
}
