/*
 * Turns a DataViewModel's LiveData streams into on-screen feedback: a progress dialog, an inline
 * loading indicator, snackbars on the root view, and alert dialogs. bindViewModel registers one
 * observer per stream against the lifecycle owner, so updates arrive only while that owner is
 * active and stop when it is destroyed. The dialog and the progress view are the shared state.
 * showProgress and dismissProgress manage the dialog, showLoadingState and hideLoadingState manage
 * the progress view, and hideAll resets both for hosts that are tearing down.
 */
package com.alnovo.android.base_library.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.android.base_library.R;
import com.alnovo.android.base_library.core.DialogState;
import com.alnovo.android.base_library.core.NavigationEvent;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.utils.MessageUtils;

/**
 * Helper for managing life cycle events
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class UiStateHandler {

    private LifecycleOwner owner;
    // Null whenever no dialog is held.
    private ProgressDialog progressDialog;
    // Anchor for every snackbar; for fragments it stays null until setRootView is called.
    private View rootView;
    private Context context;
    // Optional; while it is null, showing and hiding the loading state does nothing.
    private View progressView;
    // When set, showError hands every error to it instead of showing a snackbar.
    private ErrorListener errorListener = null;

    UiStateHandler(LifecycleOwner owner, View rootView, Context context) {
        this.owner = owner;
        this.rootView = rootView;
        this.context = context;
    }

    // Used by fragments, whose view does not exist yet at construction time.
    UiStateHandler(LifecycleOwner owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    void setRootView(View v) {
        rootView = v;
    }

    @SuppressWarnings("Convert2MethodRef")
    public void bindViewModel(DataViewModel viewModel) {
        viewModel.getDialogState().observe(owner, new Observer<DialogState>() {

            @Override
            public void onChanged(@Nullable DialogState dialogState) {
                onDialogStateChanged(dialogState);
            }

            public void onDialogStateChanged(@Nullable DialogState dialogState) {
                // A null dialog state means no dialog, so any dialog that is showing is dismissed.
                if (dialogState == null)
                    dismissProgress();
                else
                    showProgress(dialogState.getMessage(),
                            dialogState.getCancelListener());
            }
        });

        viewModel.getErrorResponse().observe(owner, new Observer<ApiResponse>() {

            @Override
            public void onChanged(@Nullable ApiResponse apiResponse) {
                onErrorResponseChanged(apiResponse);
            }

            public void onErrorResponseChanged(@Nullable ApiResponse apiResponse) {
                // A null response still reaches showError, which then falls back to the generic
                // server error text unless an error listener is set.
                showErrorResponse(apiResponse != null ? apiResponse.message : null, apiResponse);
            }
        });

        viewModel.getLoadingVisible().observe(owner, new Observer<Boolean>() {

            @Override
            public void onChanged(@Nullable Boolean loading) {
                onLoadingChanged(loading);
            }

            public void onLoadingChanged(@Nullable Boolean value) {
                // Null counts as not loading.
                if (value != null && value)
                    showLoadingState();
                else
                    hideLoadingState();
            }
        });

        viewModel.getNetworkError().observe(owner, new Observer<Boolean>() {

            @Override
            public void onChanged(@Nullable Boolean networkError) {
                onNetworkErrorChanged(networkError);
            }

            public void onNetworkErrorChanged(@Nullable Boolean networkError) {
                // Only true acts; false or null leaves any earlier snackbar as it is.
                if (networkError != null && networkError)
                    showNetworkError();
            }
        });

        viewModel.getMessageEvent().observe(owner, new Observer<NavigationEvent>() {

            @Override
            public void onChanged(@Nullable NavigationEvent messageEvent) {
                onMessageEvent(messageEvent);
            }

            public void onMessageEvent(@Nullable NavigationEvent messageEvent) {
                showErrorMessage(messageEvent);
            }
        });

        viewModel.getAlertResponse().observe(owner, new Observer<ApiResponse>() {

            @Override
            public void onChanged(@Nullable ApiResponse apiResponse) {
                onAlertResponseChanged(apiResponse);
            }

            public void onAlertResponseChanged(@Nullable ApiResponse apiResponse) {
                showAlertResponse(apiResponse != null ? apiResponse.message : null, apiResponse);
            }
        });
    }


    public void setProgressView(View v) {
        progressView = v;
    }

    private void showNetworkError() {
        MessageUtils.showSnackbar(rootView, R.string.msg_no_network);
    }

    private void showErrorResponse(String message, ApiResponse response) {
        // A null response gives resource 0, so only the message is considered. Example:
        // errorStringRes 0 with message "Timeout" shows "Timeout"; with both missing, the generic
        // server error is shown.
        showError(message, response == null ? 0 : response.errorStringRes);
    }

    // An error listener takes over entirely. Otherwise a nonzero messageRes is used as a string
    // resource, then the message, then a generic server error.
    public void showError(String msg, int messageRes) {
        if (errorListener != null)
            errorListener.onError(msg, messageRes);
        else if (messageRes != 0)
            MessageUtils.showSnackbar(rootView, messageRes);
        else if (msg != null)
            MessageUtils.showSnackbar(rootView, msg);
        else
            MessageUtils.showSnackbar(rootView, R.string.msg_main_server_error);
    }

    private void showAlertResponse(String message, ApiResponse response) {
        showErrorAlert(message, response == null ? 0 : response.errorStringRes);
    }

    // Same fallback order as showError, but shown as an alert with no click listener and without
    // the error listener hook.
    public void showErrorAlert(String msg, int messageRes) {
        if (messageRes != 0)
            MessageUtils.showAlert(context, messageRes, null);
        else if (msg != null)
            MessageUtils.showAlert(context, msg, null);
        else
            MessageUtils.showAlert(context, R.string.msg_main_server_error, null);
    }

    // A click listener selects an alert that receives it. Otherwise a snackbar is used, preferring
    // the resource id over the text, and an event with neither shows nothing.
    public void showErrorMessage(NavigationEvent info) {
        if (info == null)
            return;
        else if (info.getClickListener() != null) {
            if (info.getMessageResId() != 0)
                MessageUtils.showAlert(context, info.getMessageResId(), info.getClickListener());
            else
                MessageUtils.showAlert(context, info.getMessage(), info.getClickListener());
        } else {
            if (info.getMessageResId() != 0)
                MessageUtils.showSnackbarUnchecked(rootView, info.getMessageResId());
            else if (info.getMessage() != null)
                MessageUtils.showSnackbarUnchecked(rootView, info.getMessage());
        }
    }

    public void showProgress(String message, DialogInterface.OnCancelListener cancelTask) {
        // A dialog already showing is reused, so a new message or cancel listener is ignored until
        // it is dismissed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            // Without a message, the standard loading text is shown.
            progressDialog.setMessage(message != null ? message : context.getString(R.string.msg_loading));
            // The user can cancel the dialog only when a cancel listener was given.
            progressDialog.setCancelable(cancelTask != null);
            progressDialog.setOnCancelListener(cancelTask);
        }

        progressDialog.show();
    }

    private void showLoadingState() {
        // A SwipeRefreshLayout shows its spinner; any other progress view is itself the indicator
        // and is made visible.
        if (progressView != null)
            if (progressView instanceof SwipeRefreshLayout)
                ((SwipeRefreshLayout) progressView).setRefreshing(true);
            else
                progressView.setVisibility(View.VISIBLE);
    }

    // Both steps check for null first, so this can be called when nothing is showing.
    void hideAll() {
        dismissProgress();
        hideLoadingState();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // Dropping the reference makes the next showProgress build a new dialog rather than
            // reuse a dismissed one.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void hideLoadingState() {
        // Mirrors showLoadingState: the spinner is stopped, or a plain progress view is removed
        // from the layout with GONE.
        if (progressView != null)
            if (progressView instanceof SwipeRefreshLayout)
                ((SwipeRefreshLayout) progressView).setRefreshing(false);
            else
                progressView.setVisibility(View.GONE);
    }

    public interface ErrorListener {

        void onError(String message, int messageRes);
    }
}
