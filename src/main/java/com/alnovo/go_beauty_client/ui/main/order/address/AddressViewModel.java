/*
 * Sends a coordinate and a ServiceProvider to the ApiService model's checkLocation call, then
 * turns the JSON body into a SupportedLocation inside the task and publishes it through the
 * LiveData once the call completes. A failed call publishes null instead, so observers get either
 * a parsed result or null for each completed check.
 */
package com.alnovo.go_beauty_client.ui.main.order.address;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty_client.ClientApplication;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.SupportedLocation;

/**
 * Checks a coordinate against the backend and publishes the SupportedLocation through
 * supportedLocation.
 */
public class AddressViewModel extends DataViewModel<ApiService> {

    /**
     * Created on the first getSupportedLocation call and null until then; both task callbacks skip
     * publishing while it is null.
     */
    private MutableLiveData<SupportedLocation> supportedLocation;

    public LiveData<SupportedLocation> getSupportedLocation() {

        if (supportedLocation == null) {
            supportedLocation = new MutableLiveData<>();
        }

        return supportedLocation;
    }

    @Override
    protected void initialize() {

    }

    /**
     * A progress dialog shows while the check runs. Results only reach observers if
     * getSupportedLocation was called first, because the LiveData is created lazily.
     */
    public void checkAddress(double lat, double lng, ServiceProvider serviceProvider) {
        // The task gets the view model's loading callbacks, so the shared ApiCallback code can
        // show and hide the progress dialog with the checking-address message.
        model.checkLocation(new AddressCheckTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS),
                lat, lng, serviceProvider);
    }

    class AddressCheckTask extends ApiCallback<SupportedLocation> {

        public AddressCheckTask(LoadingView loadingView, int progressMode) {
            super(loadingView, progressMode, false,
                    ClientApplication.getInstance().getString(R.string.msg_checking_address));
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse apiResponse) {
            super.inTheEndOfDoInBackground(apiResponse);

            // The body is parsed in this hook, after the base class has handled the response, so
            // onPostExecute only has to read result.data.
            apiResponse.data = RequestJsonBuilder.fromJson(apiResponse.body, SupportedLocation.class);
        }

        @Override
        public void onPostExecute(ApiResponse<SupportedLocation> result) {
            super.onPostExecute(result);

            if (supportedLocation != null) {
                supportedLocation.setValue(result.data);
            }
        }

        @Override
        public void onError(String errorCode, ApiResponse response) {
            if (supportedLocation != null) {
                supportedLocation.setValue(null);
            }

            // The response is marked failed before the base onError runs, so the base handling
            // sees it as failed; observers have already been given null above.
            response.failed = true;
            super.onError(errorCode, response);
        }
    }

}
