package com.alnovo.android.base_library.ui;

import android.content.DialogInterface;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;

/**
 * Where a task registers and shows its progress, errors and a missing network.
 */
public interface LoadingView {

    void hideInlineProgress();

    /**
     * Separate from showInlineProgress: shows a progress dialog with the message, and cancelTask
     * handles a user cancel.
     */
    void showProgress(String message, DialogInterface.OnCancelListener cancelTask);

    void showMessage(String errorCode, ApiResponse resp);

    void unregisterTask(ApiCallback task);

    void hideProgress();

    void registerTask(ApiCallback task);

    void showInlineProgress();

    void showNoNetwork();
}
