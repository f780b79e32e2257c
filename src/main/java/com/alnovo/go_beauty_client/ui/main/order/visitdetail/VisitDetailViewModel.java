/*
 * Runs the visit API calls for the order screens and publishes their results as LiveData. Each
 * LiveData is created lazily by its getter, and each callback writes only into a LiveData that
 * already exists, so results of calls made before the matching getter is called are dropped.
 * Create and duplicate calls share CreateVisitCallback, which stores the returned id and PENDING
 * status on the same Visit object and publishes it on visitData. cancelVisit later reads that
 * visit's id. Fetch, refund and cancel callbacks each feed their own LiveData.
 */
package com.alnovo.go_beauty_client.ui.main.order.visitdetail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.utils.VisitUtils;

import java.io.IOException;
import java.util.Calendar;

/**
 * Holds the visit being ordered and the results of save, duplicate, fetch, refund and cancel
 * calls as LiveData.
 */
public class VisitDetailViewModel extends DataViewModel<ApiService> {

    /**
     * True after a successful refund, false after a failed one.
     */
    private MutableLiveData<Boolean> refundData;
    private MutableLiveData<Visit> visitData;
    private MutableLiveData<Visit> fetchedVisitData;
    /**
     * Carries no value; setting it to null only signals that a cancel succeeded.
     */
    private MutableLiveData<Void> cancelData;

    @Override
    protected void initialize() {

    }

    public LiveData<Boolean> getRefundResult() {
        if (refundData == null) {
            refundData = new MutableLiveData<>();
        }

        return refundData;
    }

    public LiveData<Visit> getVisitData() {
        if (visitData == null) {
            visitData = new MutableLiveData<>();
        }

        return visitData;
    }

    public LiveData<Visit> getFetchedVisit() {
        if (fetchedVisitData == null) {
            fetchedVisitData = new MutableLiveData<>();
        }

        return fetchedVisitData;
    }

    public LiveData<Void> getCancelResult() {
        if (cancelData == null) {
            cancelData = new MutableLiveData<>();
        }

        return cancelData;
    }

    public void initVisit(Visit visit) {
        // Seeds visitData only when its getter has been called, it is still empty and the visit
        // has an id, so a visit already published by a create call is not overwritten.
        if (visitData != null && visitData.getValue() == null && visit.getId() != null) {
            visitData.setValue(visit);
        }
    }

    public void cancelVisit(String reason) {
        requestCancel(reason);
    }

    public boolean hasVisit() {
        return visitData != null && visitData.getValue() != null;
    }

    public void saveVisit(Visit visit) {
        // A provider with an id makes a direct request to that specialist. Otherwise, including a
        // provider without an id, an open request is created.
        if (visit.getProvider() != null && visit.getProvider().getId() != null) {
            model.createDirectVisit(
                    new CreateVisitCallback(getCallbacks(), ApiCallback.DIALOG_PROGRESS, visit),
                    visit
            );
        } else {
            model.createVisit(
                    new CreateVisitCallback(getCallbacks(), ApiCallback.DIALOG_PROGRESS, visit),
                    visit
            );
        }
    }

    public void duplicateVisit(Visit requested, Calendar date) {
        // The callback captures the visit's current date before setDate replaces it, so a failed
        // duplicate puts the old date back. For example, a visit on the 10th duplicated to the
        // 17th reverts to the 10th on error.
        CreateVisitCallback callback = new CreateVisitCallback(
                getCallbacks(),
                ApiCallback.DIALOG_PROGRESS,
                requested,
                VisitUtils.getVisitDate(requested));
        requested.setDate(date);
        model.duplicateVisit(callback, requested);
    }

    public void fetchVisit(Visit requested) {
        // Uses inline progress, unlike the dialog progress used for create, duplicate and cancel.
        model.fetchVisit(new FetchVisitCallback(getCallbacks(), ApiCallback.INLINE_PROGRESS), requested);
    }

    public void refundVisit(Visit requested) {
        // A null request or one without an id is ignored, and refundData is not touched.
        if (requested == null || requested.getId() == null) {
            return;
        }
        model.refundVisit(new RefundCallback(getCallbacks(), ApiCallback.INLINE_PROGRESS), requested);
    }

    private void requestCancel(String reason) {
        // Cancels the visit held in visitData, so a visit must already have been set by initVisit
        // or a create call.
        model.cancelVisit(new CancelCallback(getCallbacks(), ApiCallback.DIALOG_PROGRESS), visitData.getValue().getId(), reason);
    }

    private class RefundCallback extends ApiCallback<Void> {
        public RefundCallback(LoadingView lv, int progressMode) {
            super(lv, progressMode);
        }

        @Override
        public void onPostExecute(ApiResponse<Void> result) {
            super.onPostExecute(result);
            if (refundData != null) {
                refundData.setValue(true);
            }
        }

        @Override
        public void onError(String errorCode, ApiResponse result) {
            // Codes map to strings by position: both failure codes show the same refund-failed
            // text, and REQUEST_NOT_REFUNDABLE shows its own.
            checkCustomError(
                    errorCode,
                    result,
                    new String[]{
                            "REFUND_FAILED", "PAYMENT_REFUND_FAILED",
                            "REQUEST_NOT_REFUNDABLE"
                    },
                    new int[]{
                            R.string.err_order_refund_failed, R.string.err_order_refund_failed,
                            R.string.err_order_not_refundable
                    }
            );
            super.onError(errorCode, result);
            // The false is published after the base error handling has run.
            if (refundData != null) {
                refundData.setValue(false);
            }
        }
    }

    private class CancelCallback extends ApiCallback<Void> {
        public CancelCallback(LoadingView lv, int progressMode) {
            super(lv, progressMode);
        }

        @Override
        public void onPostExecute(ApiResponse<Void> result) {
            super.onPostExecute(result);
            if (cancelData != null) {
                // Null is set as a signal only; observers learn just that a change happened.
                cancelData.setValue(null);
            }
        }

        @Override
        public void onError(String errorCode, ApiResponse result) {
            checkCustomError(
                    errorCode,
                    result,
                    new String[]{"CANCEL_FAILED", "DUPLICATION_NOT_ALLOWED"},
                    new int[]{R.string.err_order_cancel, R.string.err_order_duplicate}
            );
            // A failed cancel updates no LiveData.
            super.onError(errorCode, result);
        }
    }

    private class FetchVisitCallback extends ApiCallback<Visit> {
        public FetchVisitCallback(LoadingView lv, int progressMode) {
            super(lv, progressMode);
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse<Visit> response) {
            super.inTheEndOfDoInBackground(response);
            // Parses the body into response.data, which onPostExecute then publishes on
            // fetchedVisitData.
            response.data = RequestJsonBuilder.parseVisitation(response.body);
        }

        @Override
        public void onPostExecute(ApiResponse<Visit> result) {
            super.onPostExecute(result);
            if (fetchedVisitData != null) {
                fetchedVisitData.setValue(result.data);
            }
        }
    }

    /**
     * Declared with a raw ApiCallback: the response body is read for the new id rather than as a
     * typed data object.
     */
    private class CreateVisitCallback extends ApiCallback {
        public CreateVisitCallback(LoadingView lv, int progressMode, Visit visit) {
            this(lv, progressMode, visit, visit.getDate());
            this.visit = visit;
        }

        public CreateVisitCallback(LoadingView lv, int progressMode, Visit visit, Calendar dateToRestore) {
            super(lv, progressMode);
            this.visit = visit;
            this.dateToRestore = dateToRestore;
        }

        private Visit visit;
        private Calendar dateToRestore;

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            //parse request id from json and set to the request object
            try {
                // The id and PENDING status are written into the caller's own Visit object; if
                // parsing throws IOException, both stay as they were.
                String id = RequestJsonBuilder.extractRequestId(response.body);
                visit.setId(id);
                visit.setStatus("PENDING");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(ApiResponse result) {
            super.onPostExecute(result);
            // Analytics are logged only when visitData exists, so a create made before
            // getVisitData was called is neither published nor logged.
            if (visitData != null) {
                visitData.setValue(visit);
                Analytics.getInstance().logVisitCreated(visit);
            }
        }

        @Override
        public void onError(String errorCode, ApiResponse result) {
            // Codes map to strings by position, for example PAYMENT_FAILED to
            // err_order_payment_failed.
            checkCustomError(
                    errorCode,
                    result,
                    new String[]{
                            "REQUEST_IN_THE_PAST", "INVALID_SERVICES", "PAYMENT_FAILED",
                            "PROVIDER_NOT_ELIGIBLE_FOR_DIRECT_REQUEST"
                    },
                    new int[]{
                            R.string.err_order_in_past, R.string.err_order_invalid_data,
                            R.string.err_order_payment_failed, R.string.err_order_specialist_not_available
                    }
            );
            super.onError(errorCode, result);
            // Restores the date captured by duplicateVisit. Callbacks built with the
            // three-argument constructor keep the date the visit had when it was sent.
            visit.setDate(dateToRestore);
        }
    }
}
