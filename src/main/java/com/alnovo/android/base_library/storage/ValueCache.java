package com.alnovo.android.base_library.storage;

import java.util.HashMap;

/**
 * Simple value cache
 */
class ValueCache {

    private static ValueCache instance;

    /**
     * Holds values written with async true; getValue reads them when cached is true.
     */
    private HashMap<String, Object> memoryValues = new HashMap<>();

    /**
     * Holds values written with async false; clearMemory empties it too.
     */
    private HashMap<String, Object> persistentValues = new HashMap<>();

    static ValueCache getInstance() {
        if (instance == null)
            instance = new ValueCache();
        return instance;
    }

    private ValueCache() {
    }

    void clearMemory() {
        memoryValues.clear();
        persistentValues.clear();
    }

    void putMemory(String key, Object value) {
        memoryValues.put(key, value);
    }

    void putPersistent(String key, Object value) {
        persistentValues.put(key, value);
    }

    /**
     * A missing key gives null from either map.
     */
    Object getValue(String key, boolean cached) {
        return cached ? memoryValues.get(key) : persistentValues.get(key);
    }
}
