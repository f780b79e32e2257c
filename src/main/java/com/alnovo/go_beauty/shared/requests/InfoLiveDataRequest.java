/*
 * ApiCallback that parses the response body into a LocalizedContentItem and mirrors the outcome
 * into an optional LiveData. Observers get the item on success and null on error, so a null value
 * signals failure.
 */
package com.alnovo.go_beauty.shared.requests;

import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.LocalizedContentItem;

public class InfoLiveDataRequest extends ApiCallback<LocalizedContentItem> {

    private MutableLiveData<LocalizedContentItem> liveData;

    /**
     * Variant without LiveData, as used by AgreementHolder's PagesRequest; the LiveData updates
     * below are then skipped.
     */
    public InfoLiveDataRequest(LoadingView loadingView, int progressMode) {
        super(loadingView, progressMode);
    }

    public InfoLiveDataRequest(LoadingView loadingView, int progressMode, MutableLiveData<LocalizedContentItem> liveData) {
        super(loadingView, progressMode);
        this.liveData = liveData;
    }

    @Override
    public void inTheEndOfDoInBackground(ApiResponse apiResponse) {
        super.inTheEndOfDoInBackground(apiResponse);
        // Parsed here so onSuccess finds response.data already typed.
        apiResponse.data = RequestJsonBuilder.fromJson(apiResponse.body, LocalizedContentItem.class);
    }

    @Override
    public void onSuccess(ApiResponse<LocalizedContentItem> response) {
        super.onSuccess(response);
        if (liveData != null)
            liveData.setValue(response.data);
    }

    @Override
    public void onError(String message, ApiResponse response) {
        super.onError(message, response);
        // Null is published so observers learn of the failure instead of keeping a stale item.
        if (liveData != null)
            liveData.setValue(null);
    }
}
