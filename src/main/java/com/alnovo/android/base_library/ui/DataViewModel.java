/*
 * Gives subclasses the shared model from ServiceLocator, cast to T without a check when
 * constructed.
 */
package com.alnovo.android.base_library.ui;

import com.alnovo.android.base_library.data.ServiceLocator;

public abstract class DataViewModel<T> extends BaseViewModel {
    protected T model;

    public DataViewModel() {
        model = (T) ServiceLocator.getInstance().getModel();
    }

    public T getModel() {
        return model;
    }
}
