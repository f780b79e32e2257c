/*
 * Holds the category list for the category screen and loads it from the API service. getCategories
 * creates the LiveData on first use, and initialize starts a fetch only while no list is stored.
 * CategoryLoadTask turns the response body into the category list and publishes it through that
 * LiveData.
 */
package com.alnovo.go_beauty_client.ui.main.order.category;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty_client.api.ApiService;

import java.util.ArrayList;

public class CategoryViewModel extends DataViewModel<ApiService> {

    private MutableLiveData<ArrayList<AppCategory>> categories;

    public LiveData<ArrayList<AppCategory>> getCategories() {
        if (categories == null) {
            categories = new MutableLiveData<>();
        }
        return categories;
    }

    @Override
    protected void initialize() {
        // A fetch that stored null leaves no value, so the next initialize fetches again.
        if (categories == null || categories.getValue() == null) {
            fetchCategories();
        }
    }

    private void fetchCategories() {
        // Loading is reported to the view model's callbacks in dialog progress mode.
        model.fetchServiceCategories(new CategoryLoadTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS));
    }


    private class CategoryLoadTask extends ApiCallback<ArrayList<AppCategory>> {

        CategoryLoadTask(LoadingView view, int progressMode) {
            super(view, progressMode);
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            // Replaces response.data with the list parsed from the raw body, which onPostExecute
            // then publishes.
            response.data = RequestJsonBuilder.parseAppCategories(response.body);
        }

        @Override
        public void onPostExecute(ApiResponse<ArrayList<AppCategory>> response) {
            super.onPostExecute(response);
            // The LiveData is null only if getCategories was never called, and in that case the
            // result is dropped.
            if (categories != null) {
                categories.setValue(response.data);
            }
        }
    }

}
