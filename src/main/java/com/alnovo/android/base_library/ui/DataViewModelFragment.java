package com.alnovo.android.base_library.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.data.ServiceLocator;

/**
 * Base data fragment, for handling of data injected from parent
 *
 * @param <T> data type
 */
@SuppressWarnings("WeakerAccess")
public abstract class DataViewModelFragment<T, K extends DataViewModel<T>> extends ViewModelFragment<K> {

    public T data;

    public DataViewModelFragment() {
        super();
        // The cast is unchecked, so mismatches surface at first use of data. It is set before
        // onCreate, so onViewModelReady already sees it.
        data = (T) ServiceLocator.getInstance().getDefault();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
