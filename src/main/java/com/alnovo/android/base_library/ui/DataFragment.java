package com.alnovo.android.base_library.ui;

import com.alnovo.android.base_library.data.ServiceLocator;

/**
 * Base data fragment, for handling of data injected from parent
 *
 * @param <T> data type
 */
public class DataFragment<T> extends BaseFragment {

    public T data;

    public DataFragment() {
        super();
        // The cast is unchecked, so a wrong type fails only when data is used.
        data = (T) ServiceLocator.getInstance().getDefault();
    }
}
