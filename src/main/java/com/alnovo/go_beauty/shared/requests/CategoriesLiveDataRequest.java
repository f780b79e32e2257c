/*
 * ApiCallback for the categories-and-languages request. In inTheEndOfDoInBackground it parses the
 * raw body and saves the result to AppPreferences. In onPostExecute it sets the parsed value on an
 * optional LiveData.
 */
package com.alnovo.go_beauty.shared.requests;

import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;

public class CategoriesLiveDataRequest extends ApiCallback<CategoriesAndLanguages> {

    private MutableLiveData<CategoriesAndLanguages> liveData;

    public CategoriesLiveDataRequest(LoadingView loadingView, int progressMode, MutableLiveData<CategoriesAndLanguages> liveData) {
        super(loadingView, progressMode);
        this.liveData = liveData;
    }

    @Override
    public void inTheEndOfDoInBackground(ApiResponse apiResponse) {
        super.inTheEndOfDoInBackground(apiResponse);
        // Overwrites data with the parsed body; the cast below depends on this assignment.
        apiResponse.data = RequestJsonBuilder.parseCategoriesAndLanguages(apiResponse.body);
        // Stored in preferences before any observer is notified.
        AppPreferences.saveCategoriesAndLanguages((CategoriesAndLanguages) apiResponse.data);
    }

    @Override
    public void onPostExecute(ApiResponse<CategoriesAndLanguages> res) {
        super.onPostExecute(res);
        // Set from onPostExecute rather than onSuccess or onError, so observers receive whatever
        // res.data holds after every request; setValue must be called on the main thread.
        if (liveData != null)
            liveData.setValue(res.data);
    }
}
