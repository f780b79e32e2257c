package com.alnovo.android.base_library.data.storage;

import com.alnovo.android.base_library.storage.ResultCallback;

/**
 * A ResultCallback that turns the stored string into a value in loadInBackground.
 *
 * @param <T> value type
 */
public abstract class LoadCallback<T> extends ResultCallback<T> {
}
