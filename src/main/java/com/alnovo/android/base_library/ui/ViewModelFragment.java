package com.alnovo.android.base_library.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

/**
 * Base fragment class. Handles the behavior of a progress dialog that can be used to
 * show loading when making a service call.
 */
public abstract class ViewModelFragment<K extends DataViewModel> extends BaseFragment {

    public K viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null class skips binding and onViewModelReady entirely.
        if (getViewModelClass() != null) {
            if (shouldShareActivityModel()) {
				// Sharing without an activity returns early, leaving viewModel null and
				// onViewModelReady uncalled.
				if (getActivity() == null)
				    return;
                // The activity scope gives every fragment of that activity the same instance.
                viewModel = ViewModelProviders.of(getActivity()).get(getViewModelClass());
            } else
                viewModel = ViewModelProviders.of(this).get(getViewModelClass());

            getHelper().bindViewModel(viewModel);
            onViewModelReady();
        }
    }

    protected abstract Class<K> getViewModelClass();

    protected boolean shouldShareActivityModel() {
        return false;
    }

    protected abstract void onViewModelReady();

}
