package com.alnovo.android.base_library.utils.versions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alnovo.android.base_library.R;
import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.JsonUtils;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.android.base_library.ui.versions.UpdateActivity;
import com.alnovo.android.base_library.ui.versions.VersionsActivity;
import com.alnovo.android.base_library.utils.UrlOpener;
import com.google.gson.JsonSyntaxException;

/**
 * Compares the app's version code with the backend's answer
 * {"minimumVersionCode": int, "latestVersionCode": int, "updateUrl": string}.
 */
public class VersionsUtil {

    /**
     * The check failed (no answer or no network).
     */
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_UP_TO_DATE = 1;
    /**
     * A newer version exists and the user was asked whether to update.
     */
    public static final int RESULT_OPTIONAL_UPDATE = 2;
    /**
     * This version is no longer supported; UpdateActivity has taken over.
     */
    public static final int RESULT_FORCED_UPDATE = 3;

    public interface Callback {
        void onEnd(int resultCode);
    }

    /**
     * The backend's answer.
     */
    static class Versions {
        int minimumVersionCode;
        int latestVersionCode;
        String updateUrl;
    }

    /**
     * On an optional update the activity, when it is a VersionsListener, hears what the user chose.
     */
    public void checkVersions(final Activity activity, LoadingView loadingView, ApiRequest request, int progressMode,
                              final int versionCode, final Callback callback) {
        ApiClient.enqueue(new ApiCallback<Versions>(loadingView, progressMode) {
            @Override
            public void inTheEndOfDoInBackground(ApiResponse<Versions> response) {
                super.inTheEndOfDoInBackground(response);
                try {
                    response.data = JsonUtils.fromJson(response.body, Versions.class);
                } catch (JsonSyntaxException e) {
                    response.data = null;
                }
                // An answer that cannot be read ends as a failed check.
                if (response.data == null)
                    response.errorCode = -1;
            }

            @Override
            public void onSuccess(ApiResponse<Versions> response) {
                super.onSuccess(response);
                if (response.data.updateUrl != null)
                    AppConfig.getInstance().updateUrl = response.data.updateUrl;
                if (versionCode < response.data.minimumVersionCode) {
                    UpdateActivity.start(activity);
                    callback.onEnd(RESULT_FORCED_UPDATE);
                } else if (versionCode < response.data.latestVersionCode) {
                    askToUpdate(activity);
                    callback.onEnd(RESULT_OPTIONAL_UPDATE);
                } else {
                    callback.onEnd(RESULT_UP_TO_DATE);
                }
            }

            @Override
            public void onError(String errorCode, ApiResponse response) {
                super.onError(errorCode, response);
                callback.onEnd(RESULT_FAILED);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                callback.onEnd(RESULT_FAILED);
            }
        }, request, "checkVersions");
    }

    private void askToUpdate(final Activity activity) {
        final VersionsActivity.VersionsListener listener = activity instanceof VersionsActivity.VersionsListener
                ? (VersionsActivity.VersionsListener) activity : null;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_update_available)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an app to open the update page, the user goes on as after "later".
                        if (UrlOpener.openUrl(activity, AppConfig.getInstance().updateUrl)) {
                            if (listener != null)
                                listener.markPendingResume();
                        } else if (listener != null) {
                            listener.retryAutoLogin();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.retryAutoLogin();
                    }
                })
                .show();
    }
}
