package com.alnovo.android.base_library.storage;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * Receives a value loaded from storage.
 *
 * @param <T> value type
 */
public abstract class ResultCallback<T> {

    /**
     * Runs on a worker thread; the default returns null.
     */
    @WorkerThread
    public T loadInBackground(String storedValue) {
        return null;
    }

    @UiThread
    public abstract void onResult(T val);
}
