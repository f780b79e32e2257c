/*
 * Shows a fixed message that the password reset was requested, with a back button that calls the
 * host's PasswordChangedListener. The host becomes the listener in onAttach and is dropped in
 * onDetach. The views are looked up and wired in onViewCreated, after inflation.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.BaseFragment;

/**
 * Tells that the password reset was requested; its button returns to the login form. The host
 * must implement PasswordChangedListener or attaching throws.
 */
public class PasswordChangedFragment extends BaseFragment {

    private TextView messageText;
    private TextView backButton;

    private PasswordChangedListener listener;

    public PasswordChangedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This only inflates the layout; the message and the button are bound in onViewCreated,
        // once the view exists.
        return inflater.inflate(R.layout.fragment_password_changed, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PasswordChangedListener) {
            listener = (PasswordChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PasswordChangedListener");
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
        messageText = view.findViewById(R.id.tvMessage);
        backButton = view.findViewById(R.id.btnBack);
        // The text is set in code from a string resource, which overrides any text the layout
        // gives tvMessage.
        messageText.setText(R.string.msg_password_reset_requested);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that arrives after onDetach finds a null listener and is ignored.
                if (listener != null)
                    listener.onBackClicked();
            }
        });
    }

    public interface PasswordChangedListener {
        void onBackClicked();
    }
}
