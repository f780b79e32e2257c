/*
 * Adds visit loading and rating submission to the specialists view model. Each call passes the
 * model a new ApiCallback subclass with dialog progress. The load task parses the response body
 * into a Visit and posts it to visitData; the submit task sets ratingSubmitted to true once the
 * request completes. Each LiveData is created lazily by its getter, so a result is published only
 * if something has already asked for that LiveData.
 */
package com.alnovo.go_beauty_client.ui.main.rate;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistsViewModel;

public class RateViewModel extends SpecialistsViewModel {

    private MutableLiveData<Boolean> ratingSubmitted;
    private MutableLiveData<Visit> visitData;

    @Override
    protected void initialize() {

    }

    public LiveData<Boolean> getRatingSubmitted() {
        if (ratingSubmitted == null) {
            ratingSubmitted = new MutableLiveData<>();
        }
        return ratingSubmitted;
    }

    public LiveData<Visit> getVisitData() {
        if (visitData == null) {
            visitData = new MutableLiveData<>();
        }
        return visitData;
    }

    public void submitRating(String visitId, int rating, String feedback) {
        // A new task is made per call, so each tap on the rate button sends its own request.
        model.rateVisit(new RateSubmitTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS), visitId, rating, feedback);
    }

    public void loadVisit(Visit visit) {
        model.fetchVisit(new VisitLoadTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS), visit);
    }

    private class RateSubmitTask extends ApiCallback {

        public RateSubmitTask(LoadingView view, int progressMode) {
            super(view, progressMode);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Skipped when getRatingSubmitted has never been called, since the LiveData does not
            // exist yet.
            if (ratingSubmitted != null) {
                ratingSubmitted.setValue(true);
            }
        }

        @Override
        public void onError(String error, ApiResponse response) {
            // Passes the "RATE_FAILED" code, paired with the err_rate_failed message, to
            // checkCustomError before the base error handling runs.
            checkCustomError(error, response, new String[] {"RATE_FAILED"}, new int[]{R.string.err_rate_failed});
            super.onError(error, response);
        }
    }

    private class VisitLoadTask extends ApiCallback<Visit> {

        public VisitLoadTask(LoadingView view, int progressMode) {
            super(view, progressMode);
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            // After the base step, fills response.data with the Visit parsed from the raw body, so
            // onPostExecute receives a finished Visit.
            response.data = RequestJsonBuilder.parseVisitation(response.body);
        }

        @Override
        public void onPostExecute(ApiResponse<Visit> response) {
            super.onPostExecute(response);
            if (visitData != null) {
                // The fragment's visit observer replaces its visit with this value and redraws the
                // provider section.
                visitData.setValue(response.data);
            }
        }

    }

}
