/*
 * Shows whether the customer has a stored card and lets them either start adding one or remove it.
 * Each resume reads the stored customer record through data.loadCustomer and switches the screen
 * between the card view and the empty view, which also sets hasCard. The single card button reads
 * hasCard: with a card it confirms and asks the view model to remove it, otherwise it asks the
 * host activity to open card selection. A successful removal comes back through the view model's
 * removed event and triggers another load.
 */
package com.alnovo.go_beauty_client.ui.main.d;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

/**
 * Shows the saved card, if any, and lets the user add a card or remove it. The hosting activity
 * must implement AddCardListener; the card is read through the ApiService in data.
 */
public class AddCardFragment extends BaseToolbarFragment<AddCardViewModel> {

    /**
     * Set in onAttach and cleared in onDetach, so click handlers check it for null before use.
     */
    private AddCardListener listener;

    private TextView cardLabelView, currentCardLabel, cardButton;
    private Spinner monthSpinner, yearSpinner;
    private LinearLayout cardDataLayout;
    private EditText nameInput, numberInput, cvvInput;

    /**
     * Records which of showCard or showNoCard ran last; the card button reads it to choose between
     * removing and requesting a new card.
     */
    private boolean hasCard = false;

    //region +++++ Setup +++++

    public interface AddCardListener {
        void onSelectCardRequested();
    }

    public AddCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddCardListener; any other context throws at attach
        // time rather than failing later on a button tap.
        if (context instanceof AddCardListener) {
            listener = (AddCardListener) context;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar back button behaves like the system back key by forwarding to the activity.
        showCustomBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the button is configured, since setupCardButton and the show
        // methods dereference these fields.
        bindViews(view);
        setupCardButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the screen after the user returns from card
        // selection, without any explicit result callback.
        loadSavedCard();
    }

    //endregion

    //region +++++ Overriding Methods +++++

    @Override
    protected Class<AddCardViewModel> getViewModelClass() {
        return AddCardViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        //observe close event
        viewModel.getCloseEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean shouldClose) {
                // Only a non-null true closes the screen, and only while the fragment still has an
                // activity.
                if (shouldClose != null && shouldClose && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        //observe removed event
        viewModel.getRemovedEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean removed) {
                // A false value, sent when the removal request fails, is ignored here, so the
                // screen keeps showing the card.
                if (removed != null && removed) {
                    loadSavedCard();
                    Analytics.getInstance().logPaymentRemoved();
                }
            }
        });
    }

    //endregion

    //region +++++ Main Methods +++++

    /**
     * Configures add / edit card button
     */
    private void setupCardButton() {
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a card present the button offers removal behind a yes/no dialog; only the
                // yes button triggers the request.
                if (hasCard) {
                    DialogHelper.showInfoDialog(getActivity(), R.string.dialog_remove_card, R.string.yes, R.string.no,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    viewModel.removeCard();
                                }
                            }, null, null);
                } else if (listener != null) {
                    listener.onSelectCardRequested();
                }
            }
        });
    }

    /**
     * Loads users saved credit card if there is one
     */
    private void loadSavedCard() {
        data.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                // The callback delivers an untyped object, cast to CardInfo; a null or card-less
                // record falls through to the empty view.
                handleCard((CardInfo) data);
            }

            public void handleCard(CardInfo savedCard) {
                if (savedCard != null && savedCard.hasCard()) {
                    showCard(savedCard);
                } else {
                    showNoCard();
                }
            }
        });
    }

    /**
     * Displays existing card data
     *
     * @param card - user's saved credit card.
     */
    public void showCard(CardInfo card) {
        hasCard = true;
        cardDataLayout.setVisibility(View.VISIBLE);

        // Without an expiry year only the card name is shown; otherwise the year is cut to two
        // digits, so 2034 appears as 34 next to the month.
        if (card.getExpiryYear() == null) {
            currentCardLabel.setText(card.getCardName());
        } else {
            currentCardLabel.setText(getString(R.string.lbl_current_card_data,
                    card.getCardName(), card.getExpiryMonth(), card.getExpiryYear() % 100));
        }
        nameInput.setText(card.getCardHolderName());
        // The holder name is shown read-only because it comes from the stored card, not from user
        // input.
        nameInput.setEnabled(false);
        cardButton.setText(R.string.btn_change_card);

    }

    /**
     * Displays button instead
     */
    private void showNoCard() {
        // Hiding the data layout hides the current card label and holder name together.
        hasCard = false;
        cardDataLayout.setVisibility(View.GONE);
        cardButton.setText(R.string.btn_add_card);
    }

    //endregion

    private void bindViews(View view) {
        cardLabelView = view.findViewById(R.id.tvCardLbl);
        nameInput = view.findViewById(R.id.etCardName);
        cardButton = view.findViewById(R.id.btnCard);
        currentCardLabel = view.findViewById(R.id.tvCurrentCard);
        cardDataLayout = view.findViewById(R.id.llCardData);
        numberInput = view.findViewById(R.id.etCardNumber);
        cvvInput = view.findViewById(R.id.etCVV);
        monthSpinner = view.findViewById(R.id.spMonth);
        yearSpinner = view.findViewById(R.id.spYear);
    }
}
