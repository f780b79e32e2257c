/*
 * Base for main-area toolbar fragments built on a DataViewModel over ApiService; it returns null
 * as view model class and does nothing when ready.
 */
package com.alnovo.go_beauty_client.ui.main;

import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.go_beauty_client.api.ApiService;

public abstract class MainBaseFragment extends BaseToolbarFragment<DataViewModel<ApiService>> {
    @Override
    protected Class<DataViewModel<ApiService>> getViewModelClass() {
        return null;
    }

    @Override
    protected void onViewModelReady() {
    }
}
