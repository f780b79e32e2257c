package com.alnovo.android.base_library.network.api;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.alnovo.android.base_library.data.network.ResponseParser;
import com.alnovo.android.base_library.ui.LoadingView;

import java.io.IOException;

/**
 * Runs one request the AsyncTask way: onPreExecute on the main thread, the request and (for a 2xx
 * answer) inTheEndOfDoInBackground on a worker thread, then on the main thread onPostExecute (which calls
 * onSuccess) for a 2xx answer with no errorCode, onError for any other answer and onNoNetwork when
 * the backend could not be reached.
 * <p>
 * The progress mode chooses how progress shows: 271 none, 272 the screen's loading view, 273 a
 * progress dialog. The LoadingView may be null; BaseViewModel implements it.
 *
 * @param <T> type of the parsed payload
 */
public class ApiCallback<T> {

    public static final int NO_PROGRESS = 271;
    public static final int INLINE_PROGRESS = 272;
    public static final int DIALOG_PROGRESS = 273;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Given by the LoadingView when the task registers.
     */
    public int id;
    protected final LoadingView loadingView;
    protected final int progressMode;
    private final boolean cancelable;
    private final String progressMessage;
    private ApiRequest request;
    private volatile boolean running = false;
    private volatile boolean cancelled = false;

    public ApiCallback(LoadingView loadingView, int progressMode) {
        this(loadingView, progressMode, true, null);
    }

    /**
     * @param cancelable      whether the user may cancel the progress dialog, which cancels the task
     * @param progressMessage text of the progress dialog; null for the default
     */
    public ApiCallback(LoadingView loadingView, int progressMode, boolean cancelable, String progressMessage) {
        this.loadingView = loadingView;
        this.progressMode = progressMode;
        this.cancelable = cancelable;
        this.progressMessage = progressMessage;
    }

    void execute(final ApiRequest request, final String tag) {
        this.request = request;
        running = true;
        cancelled = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                ApiClient.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse<T> response = null;
                        try {
                            response = ResponseParser.execute(request, tag);
                            if (!cancelled && response.isSuccessful())
                                inTheEndOfDoInBackground(response);
                        } catch (IOException e) {
                            response = null;
                        }
                        final ApiResponse<T> result = response;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish(result);
                            }
                        });
                    }
                });
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler.post(runnable);
    }

    private boolean isSilent() {
        return request != null && request.silent;
    }

    /**
     * Registers the task with the LoadingView and shows the progress its progress mode asks for.
     */
    public void onPreExecute() {
        if (loadingView == null)
            return;
        // Registering the task lets the view model cancel it.
        loadingView.registerTask(this);
        if (isSilent())
            return;
        if (progressMode == INLINE_PROGRESS) {
            loadingView.showInlineProgress();
        } else if (progressMode == DIALOG_PROGRESS) {
            loadingView.showProgress(progressMessage, cancelable ? new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelBackgroundOperation();
                }
            } : null);
        }
    }

    /**
     * Worker thread, after a 2xx answer arrived: parse it into the response here. Setting
     * errorCode turns the outcome into an error.
     */
    public void inTheEndOfDoInBackground(ApiResponse<T> response) {
    }

    private void finish(ApiResponse<T> response) {
        running = false;
        if (loadingView != null) {
            loadingView.unregisterTask(this);
            if (progressMode == INLINE_PROGRESS && !isSilent())
                loadingView.hideInlineProgress();
            else if (progressMode == DIALOG_PROGRESS && !isSilent())
                loadingView.hideProgress();
        }
        if (cancelled)
            return;
        if (response == null)
            onNoNetwork();
        else if (response.isSuccessful() && response.errorCode == 0)
            onPostExecute(response);
        else
            onError(response.error != null ? response.error.getCode() : null, response);
    }

    /**
     * Main thread, for a successful answer.
     */
    public void onPostExecute(ApiResponse<T> response) {
        onSuccess(response);
    }

    public void onSuccess(ApiResponse<T> response) {
    }

    /**
     * Shows the response's message unless the request is silent or a subclass handled it.
     *
     * @param errorCode the backend's error code, when it sent one
     * @param response  the failed response; may be null
     */
    public void onError(String errorCode, ApiResponse response) {
        if (loadingView != null && !isSilent() && (response == null || !(response.handled || response.failed)))
            loadingView.showMessage(errorCode, response);
    }

    public void onNoNetwork() {
        if (loadingView != null && !isSilent())
            loadingView.showNoNetwork();
    }

    /**
     * When the error code equals codes[i], the message to show becomes messages[i].
     */
    public void checkCustomError(String errorCode, ApiResponse response, String[] codes, int[] messages) {
        if (response == null)
            return;
        if (errorCode == null && response.error != null)
            errorCode = response.error.getCode();
        for (int i = 0; i < codes.length && i < messages.length; i++) {
            if (codes[i].equals(errorCode))
                response.errorStringRes = messages[i];
        }
    }

    protected void showStaticProgress() {
        if (loadingView != null)
            loadingView.showProgress(progressMessage, null);
    }

    protected void hideStaticProgress() {
        if (loadingView != null)
            loadingView.hideProgress();
    }

    public boolean isTaskRunning() {
        return running;
    }

    /**
     * The answer of a cancelled task is dropped: none of the main-thread callbacks run.
     */
    public void cancelBackgroundOperation() {
        cancelled = true;
    }
}
