/*
 * Binds a terms and privacy consent block found inside a given view: two checkboxes plus two
 * link-styled buttons. Clicking a button issues a GET for "v1.0/pages/<type>" through ApiClient,
 * handled by a fresh PagesRequest. That callback shows a non-cancelable progress dialog while the
 * request runs, then opens the page text in a dialog, or shows an alert on error or when there is
 * no network. isAgreed reports whether both boxes are checked and marks each unchecked one with an
 * error. The context comes from the bound view and serves every dialog and string lookup.
 */
package com.alnovo.go_beauty.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.android.base_library.utils.MessageUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.shared.requests.InfoLiveDataRequest;
import com.alnovo.go_beauty.shared.images.DialogHelper;
import com.alnovo.go_beauty.shared.model.unguarded.LocalizedContentItem;

public class AgreementHolder {
    private TextView termsButton, privacyButton;
    private CheckBox termsCheckBox, privacyCheckBox;
    private Context context;

    public AgreementHolder(View v){
        bindViews(v);
        context = v.getContext();
    }

    /**
     * Public, so it can rebind to another view's widgets, but context stays the one taken in the
     * constructor.
     */
    public void bindViews(View v){
        termsButton = v.findViewById(R.id.btnTerms);
        privacyButton = v.findViewById(R.id.btnPrivacy);
        termsCheckBox = v.findViewById(R.id.cbTerms);
        privacyCheckBox = v.findViewById(R.id.cbPrivacy);

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new callback per click, each owning its own progress dialog; no LoadingView is
                // passed.
                PagesRequest request = new PagesRequest(null, ApiCallback.NO_PROGRESS);
                // The type goes into the path verbatim, here giving "v1.0/pages/TermsConditions".
                requestInfo(request, "TermsConditions");
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PagesRequest request = new PagesRequest(null, ApiCallback.NO_PROGRESS);
                requestInfo(request, "PrivacyPolicy");
            }
        });

        FontUtils.applyFont(termsButton);
        FontUtils.applyFont(privacyButton);

        TextStyleUtils.styleLinks(privacyButton, termsButton);
    }

    public void showErrors(){
        // The error sits on the link button rather than the checkbox; a checked box clears it by
        // passing null.
        termsButton.setError(!termsCheckBox.isChecked() ? context.getResources().getString(R.string.err_not_selected_field) : null);
        privacyButton.setError(!privacyCheckBox.isChecked() ? context.getResources().getString(R.string.err_not_selected_field) : null);
    }

    /**
     * Also refreshes the error markers as a side effect, even when used only as a check.
     */
    public boolean isAgreed() {
        showErrors();
        return privacyCheckBox.isChecked() && termsCheckBox.isChecked();
    }

    private void requestInfo(ApiCallback callback, String contentType){
        // GET with no body. The last argument of the next call becomes e.g. "getInfo
        // PrivacyPolicy".
        ApiRequest request = new ApiRequest(ApiRequest.GET, "v1.0/pages/" + contentType, null);
        ApiClient.executeRequest(callback, request, "getInfo " + contentType);
    }

    /**
     * Built without LiveData, so the superclass's LiveData updates are skipped; the parsed
     * LocalizedContentItem arrives in response.data.
     */
    private class PagesRequest extends InfoLiveDataRequest {
        private ProgressDialog progressDialog;

        PagesRequest(LoadingView loadingView, int progressMode) {
            super(loadingView, progressMode);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            MessageUtils.showAlert(context, R.string.msg_no_network);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public void onSuccess(ApiResponse<LocalizedContentItem> response) {
            super.onSuccess(response);
            // Content passes through FontUtils.formatText before display, and the progress dialog
            // is dismissed after the page dialog is shown.
            DialogHelper.showGdprDialog(context, FontUtils.formatText(response.data.getContent()));
            hideProgress();
        }

        @Override
        public void onError(String error, ApiResponse response) {
            super.onError(error, response);
            MessageUtils.showAlert(context, R.string.msg_main_server_error);
            hideProgress();
        }

        private void showProgress() {
            // Created once per PagesRequest and made non-cancelable, so only hideProgress can
            // close it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.msg_loading));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        private void hideProgress() {
            // Guards the case where showProgress never ran for this request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
