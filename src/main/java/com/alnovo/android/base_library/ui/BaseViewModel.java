/*
 * Holds the LiveData streams a screen observes (loading state, progress dialog, network error,
 * alerts, errors and messages) and a LoadingView that background API tasks call to drive them.
 * Each stream is created lazily by its getter, and every LoadingView method and showError skip the
 * update while that stream is still null, so the view must subscribe before any task reports
 * progress. Tasks register through the same LoadingView, and clearing the view model cancels those
 * still registered.
 */
package com.alnovo.android.base_library.ui;

import android.content.DialogInterface;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alnovo.android.base_library.core.DialogState;
import com.alnovo.android.base_library.core.NavigationEvent;
import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.utils.AppLog;

import java.util.HashSet;

public abstract class BaseViewModel extends ViewModel {
    /**
     * Incremented before each assignment, so the first registered task gets id 1; ids count up per
     * view model instance.
     */
    private int idCounter = 0;
    /**
     * Tasks passed to registerTask are kept here until unregisterTask removes them or onCleared
     * cancels them.
     */
    public HashSet<ApiCallback> activeTasks = new HashSet<>();

    private MutableLiveData<Boolean> loadingVisible;
    private MutableLiveData<ApiResponse> alertResponse;
    private MutableLiveData<Boolean> networkError;
    private MutableLiveData<DialogState> dialogState;

    private MutableLiveData<ApiResponse> errorResponse;
    private MutableLiveData<NavigationEvent> messageEvent;


    protected abstract void initialize();

    /**
     * The getters are package-private, so only views in this package can subscribe, and the first
     * call creates the stream.
     */
    LiveData<DialogState> getDialogState() {
        if (dialogState == null) {
            dialogState = new MutableLiveData<>();
        }
        return dialogState;
    }

    LiveData<Boolean> getLoadingVisible() {
        if (loadingVisible == null) {
            loadingVisible = new MutableLiveData<>();
        }
        return loadingVisible;
    }

    /**
     * Alerts, errors and messages use SingleLiveEvent, so a value is delivered once and not
     * replayed when the view re-subscribes.
     */
    LiveData<ApiResponse> getAlertResponse() {
        if (alertResponse == null) {
            alertResponse = new SingleLiveEvent<>();
        }
        return alertResponse;
    }

    LiveData<Boolean> getNetworkError() {
        if (networkError == null) {
            networkError = new MutableLiveData<>();
        }
        return networkError;
    }

    LiveData<ApiResponse> getErrorResponse() {
        if (errorResponse == null) {
            errorResponse = new SingleLiveEvent<>();
        }
        return errorResponse;
    }

    LiveData<NavigationEvent> getMessageEvent() {
        if (messageEvent == null) {
            messageEvent = new SingleLiveEvent<>();
        }
        return messageEvent;
    }

    /**
     * Does nothing until getErrorResponse has been called at least once.
     */
    public void showError(int messageRes) {
        if (errorResponse != null) {
            errorResponse.setValue(new ApiResponse(messageRes));
        }
    }

    public LoadingView getCallbacks() {
        return callbacks;
    }

    /**
     * Dialog and error updates use setValue, which must run on the main thread; hideProgress uses
     * postValue, so it may also run elsewhere, and posting null is how the dialog state is
     * cleared.
     */
    private LoadingView callbacks = new LoadingView() {
        @Override
        public void unregisterTask(ApiCallback task) {
            activeTasks.remove(task);
        }

        @Override
        public void registerTask(ApiCallback task) {
            // The counter moves on even when the same task object is registered again, so it then
            // gets a new id.
            idCounter++;
            task.id = idCounter;
            activeTasks.add(task);
        }

        @Override
        public void hideInlineProgress() {
            if (loadingVisible != null) loadingVisible.setValue(false);
        }

        @Override
        public void hideProgress() {
            if (dialogState != null) dialogState.postValue(null);
        }

        @Override
        public void showInlineProgress() {
            if (loadingVisible != null) loadingVisible.setValue(true);
        }

        @Override
        public void showProgress(String message, DialogInterface.OnCancelListener onCancelListener) {
            if (dialogState != null) {
                dialogState.setValue(new DialogState(message, onCancelListener));
            }
        }

        @Override
        public void showNoNetwork() {
            if (networkError != null) networkError.setValue(true);
        }

        @Override
        public void showMessage(String errorCode, ApiResponse apiResponse) {
            // The error code is not used; the response goes to the same one-shot error stream as
            // showError.
            if (errorResponse != null) errorResponse.setValue(apiResponse);
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();

        // Null entries are skipped, and the set is emptied afterwards so no task is cancelled
        // twice if onCleared runs again.
        for (ApiCallback task : activeTasks) {
            if (task != null) {
                task.cancelBackgroundOperation();

                AppLog.logTagged(getClass().getSimpleName(), "cancelBackgroundOperation");
            }
        }

        activeTasks.clear();
    }
}
