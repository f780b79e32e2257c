/*
 * Collects an email for a password reset and passes it to the hosting activity, which must
 * implement ForgotPasswordListener. Views are looked up in onCreateView and click handlers are
 * attached in onViewCreated, so the fields are set before any handler uses them. Submitting
 * forwards only an address that passes field validation, and cancelling hands control to the
 * activity's back handling.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.android.base_library.utils.ValidationUtils;
import com.alnovo.android.base_library.views.font_views.FontEditTextView;
import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.BaseFragment;

public class ForgotPasswordFragment extends BaseFragment {

    private FontEditTextView emailInput;
    private FontTextView submitButton;
    private FontTextView cancelButton;

    private ForgotPasswordListener listener;

    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement ForgotPasswordListener are rejected with a RuntimeException
        // as soon as the fragment attaches.
        if (context instanceof ForgotPasswordListener) {
            listener = (ForgotPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
    }

    private void bindViews(View rootView) {
        emailInput = rootView.findViewById(R.id.etMail);
        submitButton = rootView.findViewById(R.id.btnChangePassword);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        TextStyleUtils.applyStyle(cancelButton, submitButton);
    }

    private boolean validateEmail() {
        // The check is delegated to ValidationUtils with err_mail as the message text, and its
        // result is returned unchanged, so submit proceeds only on true.
        if (ValidationUtils.validateField(getActivity(), emailInput, null, getString(R.string.err_mail))) {
            return true;
        }
        return false;
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Validation runs only when a listener is attached, and the raw field text is
                    // forwarded as typed, without trimming.
                    if (validateEmail())
                        listener.onSubmitEmail(emailInput.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    public interface ForgotPasswordListener {
        void onSubmitEmail(String email);
    }
}
