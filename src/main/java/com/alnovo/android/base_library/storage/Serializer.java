package com.alnovo.android.base_library.storage;

import androidx.annotation.WorkerThread;

/**
 * Converts a value to the string form that is stored.
 *
 * @param <T> value type
 */
public interface Serializer<T> {

    /**
     * Called on a worker thread, so it must not touch views.
     */
    @WorkerThread
    String serialize(T val);
}
