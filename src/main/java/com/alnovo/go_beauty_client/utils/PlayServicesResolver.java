/*
 * Connects a GoogleApiClient for one Play services API as soon as it is constructed and reports
 * connect and suspend events to a ResolverCallback. When the connection fails it either starts the
 * system resolution flow or shows the Play services error dialog, both under request code 1001,
 * and the hosting activity must pass its results to onActivityResult so the client can reconnect.
 * The resolvingError flag keeps a second failure from starting another resolution while one is
 * open.
 */
package com.alnovo.go_beauty_client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class PlayServicesResolver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the constructor's one API; connectClient adds every entry to the builder.
     */
    ArrayList<Api> apis;
    GoogleApiClient apiClient;
    public boolean resolvingError = false;
    ResolverCallback listener;

    // use the Activity for communication with the dialog
    FragmentActivity activity;

    public PlayServicesResolver(FragmentActivity activity, Api api, ResolverCallback listener) {
        this.activity = activity;
        apis = new ArrayList<>();
        apis.add(api);
        this.listener = listener;
        // The listener is assigned before connecting, so onConnected and onConnectionSuspended
        // already have a target when the client reports back.
        connectClient();
    }

    protected void connectClient() {
        synchronized (this) {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this);

            for (Api api : apis) {
                builder.addApi(api);
            }

            apiClient = builder.build();
            apiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode) {

        // Check which request we're responding to
        switch (requestCode) {
            // request code used when resolving a connection error
            case 1001: {
                resolvingError = false;

                // Reconnects only when the user resolved the problem and the client is neither
                // connecting nor connected, which avoids a second connect on a live client.
                if (responseCode == Activity.RESULT_OK && !apiClient.isConnecting() && !apiClient.isConnected()) {
                    // make sure to (re)connect the APIs
                    apiClient.connect();
                }
            }
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (listener != null) {
            listener.onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (listener != null) {
            listener.onSuspended(cause);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolvingError) {
            return; // already attempting to resolve an error
        } else if (result.hasResolution()) {
            try {
                resolvingError = true;
                // The flag is set before the resolution starts, so a failure reported in the
                // meantime returns early.
                result.startResolutionForResult(activity, 1001);
            } catch (IntentSender.SendIntentException e) {
                // there was an error with the resolution intent. Try again.
                resolvingError = false;
                // When the resolution intent fails, the flag is cleared and a fresh connect is
                // tried, which can lead back into this method.
                apiClient.connect();
            }
        } else {
            // Show the localized error dialog.
            showErrorDialog(result.getErrorCode());
            // The flag stays set until onActivityResult sees code 1001, so later failures are
            // ignored while the error dialog is showing.
            resolvingError = true;
        }
    }

    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        // Passing the listener lets it learn when the user closes the error dialog.
        dialogFragment.setCallback(listener);

        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // This key must match the one onCreateDialog reads back.
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
    }

    public static class ErrorDialogFragment extends DialogFragment {
        ResolverCallback listener;

        public ErrorDialogFragment() {
            super();
        }

        public void setCallback(ResolverCallback callback) {
            listener = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = getArguments().getInt("dialog_error");

            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (listener != null) {
                listener.onDialogDismissed(dialog);
            }
        }
    }

    public interface ResolverCallback {
        void onSuspended(int cause);

        void onDialogDismissed(DialogInterface dialogInterface);

        void onConnected(Bundle bundle);
    }
}
