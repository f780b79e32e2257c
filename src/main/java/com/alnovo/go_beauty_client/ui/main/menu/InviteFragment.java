/*
 * Shows an invite screen whose four buttons start sharing through UrlOpener: composing an email,
 * an SMS with no fixed number, or a share on Facebook or Twitter. onCreateView binds the buttons
 * inline, attaches the handlers and sets the toolbar title. The host must implement
 * InviteListener, or attaching throws. None of the UrlOpener results are checked, so this screen
 * never shows a fallback dialog.
 */
package com.alnovo.go_beauty_client.ui.main.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnovo.android.base_library.utils.UrlOpener;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.main.MainBaseFragment;

public class InviteFragment extends MainBaseFragment {

    private InviteListener listener;
    ImageView emailButton, messageButton, facebookButton, twitterButton;

    public InviteFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host type is checked here, so a host without InviteListener fails at attach time.
        if (context instanceof InviteListener) {
            this.listener = (InviteListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // The buttons are bound before setupClickListeners, because setupClickListeners calls
        // methods on all four fields.
        facebookButton = view.findViewById(R.id.btnFB);
        twitterButton = view.findViewById(R.id.btnTW);
        emailButton = view.findViewById(R.id.btnEmail);
        messageButton = view.findViewById(R.id.btnMsg);

        setupClickListeners();
        toolbarListener.setToolbar(0, 2, R.string.title_invite, 0, null, null);
        return view;
    }

    private void setupClickListeners() {
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first two string arguments are empty and the chooser title resource is the
                // third. The return value is ignored here, unlike on the contact screen.
                UrlOpener.composeEmail(getActivity(), "", "", getString(R.string.email_chooser_title));
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null number is passed, where the contact screen passes contact_number.
                UrlOpener.sendSms(getActivity(), null, "", getString(R.string.email_chooser_title));
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook and Twitter shares both get null and the chooser title resource id,
                // not a resolved string.
                UrlOpener.shareOnFacebook(getActivity(), null, R.string.email_chooser_title);
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.shareOnTwitter(getActivity(), null, R.string.email_chooser_title);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference after detach.
        listener = null;
    }

    public interface InviteListener {
    }
}
