/*
 * Shows a contact screen with four image buttons, each of which opens an outside app through
 * UrlOpener to reach the business: email, SMS to the number in the contact_number string, the
 * Facebook page, or the Twitter profile. onCreateView inflates the layout, binds the buttons,
 * attaches their click handlers, and then sets the toolbar title. The host activity must implement
 * ContactListener, or attaching fails. The email and SMS handlers check UrlOpener's boolean result
 * and show a no-app dialog when it is false; the Facebook and Twitter handlers ignore any result.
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
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.ui.main.MainBaseFragment;

public class ContactFragment extends MainBaseFragment {

    private ContactListener listener;
    ImageView emailButton, messageButton, facebookButton, twitterButton;

    public ContactFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked when the fragment attaches, so a host that does not implement
        // ContactListener fails right away and not later on.
        if (context instanceof ContactListener) {
            this.listener = (ContactListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // bindViews has to run before setupClickListeners, because setupClickListeners calls
        // setOnClickListener on the four fields and would throw a NullPointerException on fields
        // that are still unset.
        bindViews(view);
        setupClickListeners();
        // toolbarListener is not declared here and is used as provided by MainBaseFragment.
        toolbarListener.setToolbar(0, 2, R.string.title_contact, 0, null, null);

        return view;
    }

    private void setupClickListeners() {
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from sendEmail sends the user to showNoAppDialog, so the tap is
                // not silent. The chooser title string is passed in two argument positions.
                if (!UrlOpener.sendEmail(getActivity(), "info@examplesalon.example", "", getString(R.string.email_chooser_title), getString(R.string.email_chooser_title))) {
                    showNoAppDialog();
                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target number comes from the contact_number string resource. As with email,
                // a false result leads to the no-app dialog.
                if (!UrlOpener.sendSms(getActivity(), getString(R.string.contact_number), "", getString(R.string.email_chooser_title))) {
                    showNoAppDialog();
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openFacebookPage(getActivity(), "https://fb.me/examplesalon");
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openTwitterProfile(getActivity(), "examplesalon");
            }
        });
    }

    /**
     * Used by both the email and the SMS handlers. It shows err_no_such_application with btn_close
     * as its only label.
     */
    public void showNoAppDialog() {
        DialogHelper.showInfoDialog(getActivity(), R.string.err_no_such_application, R.string.btn_close, 0, null, null, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the detached fragment no longer holds the activity.
        listener = null;
    }

    public void bindViews(View view) {
        facebookButton = view.findViewById(R.id.btnFB);
        twitterButton = view.findViewById(R.id.btnTW);
        emailButton = view.findViewById(R.id.btnEmail);
        messageButton = view.findViewById(R.id.btnMsg);
    }

    /**
     * Has no methods; onAttach only uses it as a type check on the host.
     */
    public interface ContactListener {
    }
}
