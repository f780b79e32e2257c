/*
 * Shows the login form and hands the user's choices to the host activity through LoginListener.
 * onAttach takes the host as the listener, onCreateView inflates the layout and binds the views,
 * and onViewCreated wires the three buttons, so the views exist before any click handler uses
 * them. A login tap first runs validateFields, which lets ValidationUtils mark each invalid field,
 * and only then passes on the email and password text. onDetach drops the listener, and every
 * click handler checks it, so taps after detaching do nothing.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.android.base_library.utils.ValidationUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.BaseFragment;

/**
 * Login form: email and password, with the ways to registration and to a password reset. The host
 * must implement LoginListener or attaching throws.
 */
public class LoginFragment extends BaseFragment {

    private EditText emailInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView registerButton;
    private TextView forgotPasswordButton;

    private LoginListener listener;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            // Failing at attach time exposes a wrongly wired host at once, instead of at the first
            // button tap.
            throw new RuntimeException(context.toString() + " must implement LoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference so that the fragment does not hold on to a host it has
        // left.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
    }

    private void bindViews(View rootView) {
        emailInput = rootView.findViewById(R.id.etMail);
        passwordInput = rootView.findViewById(R.id.etPass);
        loginButton = rootView.findViewById(R.id.btnLogin);
        registerButton = rootView.findViewById(R.id.btnRegister);
        forgotPasswordButton = rootView.findViewById(R.id.btnForgotPassword);
        TextStyleUtils.applyStyle(loginButton, registerButton, forgotPasswordButton);
    }

    /**
     * The single & runs both checks, so each field shows its own error in the same pass.
     */
    private boolean validateFields() {
        // Each ValidationUtils call gets the error text for its field, err_mail for the email and
        // err_empty_field for the password; login goes ahead only when both calls return true.
        return ValidationUtils.validateField(getActivity(), emailInput, null, getString(R.string.err_mail))
                & ValidationUtils.validateField(passwordInput, getString(R.string.err_empty_field));
    }

    private void setClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The short-circuit && runs validation only when a listener is present. The text
                // is passed untrimmed, so surrounding spaces reach onLogin.
                if (listener != null && validateFields())
                    listener.onLogin(emailInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onRegister();
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onForgotPassword();
            }
        });
    }

    public interface LoginListener {
        void onLogin(String email, String password);

        void onRegister();

        void onForgotPassword();
    }
}
