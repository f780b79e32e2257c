/*
 * Displays a visit's details and runs its actions through VisitDetailViewModel: fetching, saving,
 * duplicating, cancelling and refunding. Results come back through four LiveData observers
 * registered in onViewModelReady. A fetched or saved visit replaces the visit field, bindVisit
 * redraws every section from that field, and bindActions decides which buttons show and what they
 * say. The isCheckout flag and isCardValid, filled by loadCardInfo, are state shared by
 * refreshVisit, bindVisit, onVisitCreated and the click handlers. Outcomes reach the host through
 * OnVisitActionListener.
 */
package com.alnovo.go_beauty_client.ui.main.order.visitdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.callbacks.CategoriesAndLanguagesCallback;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.StatusStyle;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.Language;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistViewHolder;
import com.alnovo.go_beauty_client.ui.main.order.services.ServiceAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows one visit and its actions, in one of two modes set by the isCheckout flag. In checkout mode
 * the screen is set up to create an order from the visit rather than manage an existing one. The
 * host activity must implement OnVisitActionListener.
 */
public class VisitDetailFragment extends BaseToolbarFragment<VisitDetailViewModel> implements CategoriesAndLanguagesCallback {

    /**
     * Set in onAttach and cleared in onDetach. Each callback checks it for null because a dialog's
     * click can arrive after detach.
     */
    private OnVisitActionListener listener;
    private TextView cancelInfoText;
    private LinearLayout llOrderNumber;
    private TextView orderNumberText;
    private LinearLayout additionalInfoLayout;
    private TextView paymentText;
    private TextView statusText;
    private TextView addressText;
    private TextView dateText;
    private ImageView categoryIcon;
    private LinearLayout statusLayout;
    private RecyclerView servicesList;
    private TextView priceText;
    private TextView priceCoinsText;
    private TextView discountedPriceCoinsText;
    private TextView currencyText;
    private TextView makeOrderButton;
    private TextView copyOrderButton;
    private TextView additionalInfoText;
    private TextView categoryNameText;
    private ProgressBar progressView;
    private TextView rejectCanceledOrderButton;
    private LinearLayout llPreferredLanguage;
    private LinearLayout llPreferredGender;
    private TextView preferredGenderText;
    private TextView preferredLanguageText;
    private LinearLayout specialistDetailsLayout;
    private LinearLayout discountedPriceLayout;
    private TextView discountedPriceText;
    private ImageView removeSpecialistIcon;
    /**
     * Read from the arguments in onCreate. onDateSelected switches it to true, after which
     * refreshVisit only reloads the card and onVisitCreated shows its confirmation.
     */
    private boolean isCheckout;
    private SpecialistViewHolder specialistCard;
    /**
     * Set from the arguments, then replaced by fetched and saved visits. Every bind method reads
     * it without a null check.
     */
    Visit visit = null;
    /**
     * Three states: null means no card or a load not yet finished, true means valid, false means
     * expired.
     */
    private Boolean isCardValid = null;
    private String pendingOrderId = null;

    public VisitDetailFragment() {
    }

    /**
     * The "ARG_TYPE" key carries the isCheckout flag, not a visit type. onCreate reads it back with
     * false as the default.
     */
    public static VisitDetailFragment newInstance(Visit visit, boolean isCheckout) {
        VisitDetailFragment fragment = new VisitDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_VISIT", visit);
        args.putBoolean("ARG_TYPE", isCheckout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike ProviderPickerDialog, the listener is taken from the activity context. A host
        // that doesn't implement it fails at attach time with a RuntimeException.
        if (context instanceof OnVisitActionListener) {
            listener = (OnVisitActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            visit = getArguments().getParcelable("ARG_VISIT");
            isCheckout = getArguments().getBoolean("ARG_TYPE", false);
            // bindVisit reads visit without null checks, so a missing visit leaves the screen
            // through the activity's back handling.
            if (visit == null && getActivity()!=null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_visitation, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        // Order matters here. The visit from the arguments is drawn first so the screen is filled
        // straight away. initVisit then seeds the view model with a visit that has an id, and
        // onResume fetches fresh data, which observeVisit redraws together with the action buttons.
        getHelper().setProgressView(progressView);
        bindVisit();
        setupClickListeners();
        viewModel.initVisit(visit);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. In checkout mode only the card is reloaded, so card validity
        // reflects the customer data at that moment.
        refreshVisit();
    }

    @Override
    protected Class<VisitDetailViewModel> getViewModelClass() {
        return VisitDetailViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // Each observer uses the fragment as lifecycle owner, so LiveData stops delivering to it
        // once the fragment is destroyed.
        observeSavedVisit();
        observeCancellation();
        observeVisit();
        observeRefundConfirmed();
    }

    private void setupToolbar() {
        // The back icon's click goes through the activity's back handling, the same exit used
        // after a confirmed refund.
        toolbarListener.setToolbar(R.drawable.btn_back, 1, R.drawable.logo, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }, null);
    }

    private void observeRefundConfirmed() {
        viewModel.getRefundResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean confirmed) {
                // Only a true value opens the dialog; null and false are ignored.
                if (confirmed != null && confirmed) {
                    DialogHelper.showInfoDialog(getActivity(), R.string.msg_refund_canceled_order_confirmed, R.string.btn_ok,
                    0,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }, null, null);
                }
            }
        });
    }

    private void observeVisit() {
        viewModel.getFetchedVisit().observe(this, new Observer<Visit>() {
            @Override
            public void onChanged(@Nullable Visit visit) {
                // A null value keeps the visit already drawn.
                if (visit != null) {
                    // The field is replaced first because bindVisit and bindActions read
                    // this.visit.
                    VisitDetailFragment.this.visit = visit;
                    bindVisit();
                    bindActions(visit);
                }
            }
        });
    }

    private void observeCancellation() {
        viewModel.getCancelResult().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // A Void LiveData carries no value, so any emission counts as a cancellation. It
                // is logged with the current visit before the dialog shows.
                Analytics.getInstance().logVisitCancelled(visit);

                DialogHelper.showInfoDialog(getActivity(), R.string.lbl_visitation_canceled, R.string.btn_ok,
                0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVisitCancelled();
                        }
                    }
                }, null, null);
            }
        });
    }

    private void observeSavedVisit() {
        viewModel.getVisitData().observe(this, new Observer<Visit>() {
            @Override
            public void onChanged(@Nullable Visit responseVisit) {
                if (responseVisit != null) {
                    // A non-null visit replaces the field and redraws the screen. onVisitCreated
                    // is still called with null and returns early.
                    visit = responseVisit;
                    bindVisit();
                }
                onVisitCreated(responseVisit);
            }
        });
    }

    private void refreshVisit() {
        // Outside checkout the view model fetches the visit, and the result redraws through
        // observeVisit. bindVisit also calls loadCardInfo, so the card is reloaded on both paths.
        if (!isCheckout) {
            viewModel.fetchVisit(visit);
        } else {
            loadCardInfo();
        }
    }

    /**
     * Lets the host set an id on the shown visit and reload it. A null id or a null visit does
     * nothing. With requireIdMatch the visit must already carry the same id: current id "a1" and
     * visitId "a1" refreshes, while "b2", or a visit with no id, returns with no change. Without
     * the check, any id overwrites the current one.
     */
    public void updateVisitId(String visitId, boolean requireIdMatch) {
        if (visitId == null) {
            return;
        }
        if (visit == null) {
            return;
        }
        if (requireIdMatch && (visit.getId() == null || !visitId.equals(visit.getId()))) {
            return;
        }
        visit.setId(visitId);
        refreshVisit();
    }

    private void onVisitCreated(@Nullable final Visit responseVisit) {
        if (responseVisit == null) {
            return;
        }
        // The buttons are set from the new visit whether or not the confirmation dialog shows.
        bindActions(responseVisit);
        // The confirmation appears only in checkout mode. Its text depends on whether the created
        // visit has a provider. OK passes the new visit's id on.
        if (listener != null && isCheckout) {
            int resTextId = responseVisit.getProvider() != null ? R.string.lbl_visitation_created_with_specialist :
                    R.string.lbl_visitation_created;
            DialogHelper.showInfoDialog(getActivity(), resTextId, R.string.btn_ok, 0,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOrderPlaced(responseVisit.getId());
                    }
                }
            }, null, null);
        }
    }

    private void bindVisit() {

        // Every section is redrawn from the visit field, which must be non-null here. Each call
        // also starts a new card load, so the payment text shows the updating message again.
        bindSpecialist();

        addressText.setText(visit.getAddress());

        bindCategory();

        bindServices();

        bindAdditionalInfo();

        dateText.setText(VisitUtils.getVisitDateText(visit));

        bindStatus();

        loadCardInfo();

        bindGenderPreference();

        bindLanguages();

        bindPrice();

        bindRequestNumber();

        // Outside checkout mode the main button stays hidden until bindActions decides what it
        // does.
        if (!isCheckout) {
            makeOrderButton.setVisibility(View.GONE);
        } else {
            cancelInfoText.setVisibility(View.VISIBLE);
        }

    }

    private void bindSpecialist() {
        // A provider without an id counts as no provider. When a card is drawn, the remove icon is
        // hidden.
        if (visit.getProvider() == null || visit.getProvider().getId() == null) {
            specialistDetailsLayout.setVisibility(View.GONE);
        } else {
            specialistDetailsLayout.setVisibility(View.VISIBLE);
            specialistCard.bind(visit.getProvider());
            removeSpecialistIcon.setVisibility(View.GONE);
        }
    }

    private void loadCardInfo() {
        // The payment text holds a progress message until data.loadCustomer delivers. onCardLoaded
        // sets isCardValid before bindCardDigits reads it.
        paymentText.setText(R.string.progres_updateing_card);
        data.loadCustomer(new AppSettings.DataCallback<CardInfo>() {
            @Override
            public void onData(CardInfo data) {
                onCardLoaded(data);
            }

            // The customer passed in is assumed non-null. A null card name means no card, and
            // isCardValid becomes null.
            private void onCardLoaded(CardInfo customer) {
                if (customer.getCardName() != null) {
                    Integer expYear = customer.getExpiryYear();
                    int expMonth = customer.getExpiryMonth();
                    // Valid when the expiry year is later than the current one (with year and
                    // month both positive), or when it is the current year and the expiry month, 1
                    // to 12, is not yet past. Calendar.MONTH counts from 0, hence the +1. With
                    // expiry month 5 and current month index 4, 5 <= 5 keeps the card valid; index
                    // 5 gives 6 > 5 and marks it expired.
                    Calendar now = new GregorianCalendar();

                    // a card without an expiry year counts as valid
                    if (expYear == null) {
                        isCardValid = true;
                    } else if ((expYear > 0 && expMonth > 0 && now.get(Calendar.YEAR) < expYear) ||
                            (now.get(Calendar.YEAR) == expYear && (now.get(Calendar.MONTH)+1) <= expMonth)) {
                        isCardValid = true;
                    } else {
                        // Any other combination, such as an earlier year or a past month of the
                        // current year, marks the card expired.
                        isCardValid = false;
                    }
                } else {
                    isCardValid = null;
                }

                // Digits are passed for valid and expired cards alike; bindCardDigits picks the
                // text from isCardValid.
                bindCardDigits(customer.getCardDigits());
            }
        });
    }


    private void bindCardDigits(String cardDigits) {
        // A null value shows the no-card message, true fills card_mask with the digits, and false
        // fills the expired variant.
        if (isCardValid == null) {
            paymentText.setText(R.string.err_msg_no_card);
        } else if (isCardValid) {
            paymentText.setText(paymentText.getContext().getString(R.string.card_mask, cardDigits));
        } else {
            paymentText.setText(paymentText.getContext().getString(R.string.card_mask_expired, cardDigits));
        }
    }

    private void bindRequestNumber() {
        // 0 counts as no request number and hides the row. Any other number is shown as plain
        // text: 1042 becomes "1042".
        if (visit.getRequestNumber() != 0) {
            llOrderNumber.setVisibility(View.VISIBLE);
            orderNumberText.setText(visit.getRequestNumber()+"");
        } else {
            llOrderNumber.setVisibility(View.GONE);
        }
    }

    private void bindGenderPreference() {
        if (visit.getGenderPreference() != null) {
            llPreferredGender.setVisibility(View.VISIBLE);
            // Only the exact string "MALE" selects the male label; any other non-null value shows
            // the female label.
            preferredGenderText.setText(visit.getGenderPreference().equals("MALE") ? R.string.male : R.string.female);
        } else {
            llPreferredGender.setVisibility(View.GONE);
        }
    }

    private void bindLanguages() {
        // findViewById gives null when the layout has no language row, and then the section is
        // skipped entirely.
        if (preferredLanguageText == null) {
            return;
        }

        if (!ListUtils.isEmpty(visit.getLanguages())) {
            llPreferredLanguage.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            boolean startWithComma = false;
            // Names are joined with ", " between them, so Alpha and Beta give "Alpha, Beta". The
            // flag keeps a separator off the front.
            for (Language language : visit.getLanguages()) {
                if (startWithComma) {
                    sb.append(", ");
                }
                startWithComma = true;
                sb.append(language.getName());
            }
            preferredLanguageText.setText(sb.toString());
        } else {
            llPreferredLanguage.setVisibility(View.GONE);
        }
    }

    private void bindStatus() {
        StatusStyle statusStyle = ImageVisitHelper.getStatusStyle(visit);
        // A null style hides the status row. Otherwise the colour and the label both come from the
        // style.
        if (statusStyle != null) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.setBackgroundColor(ContextCompat.getColor(statusText.getContext(),
                    statusStyle.colorRes));
            statusText.setText(statusStyle.textRes);
            FontUtils.applyBold(statusText);
        } else {
            statusLayout.setVisibility(View.GONE);
        }
    }

    private void bindCategory() {
        // With no category, the name and icon keep whatever they showed before.
        if (visit.getCategory() != null) {
            categoryNameText.setText(visit.getCategory().getName());
            VisitUtils.loadImage(visit.getCategory().getIconInactiveId(), categoryIcon, 0);
        }
    }

    private void bindServices() {
        if (visit.getServices() != null) {
            // A fresh adapter is set on each redraw. Nested scrolling is turned off so the list
            // moves with the outer scroll.
            ServiceAdapter adapter = new ServiceAdapter(visit.getServices(), false, null);
            servicesList.setAdapter(adapter);
            servicesList.setNestedScrollingEnabled(false);
        }
    }

    private void bindPrice() {

        // A price set on the visit wins over the sum of its services and hides the discounted row.
        if (visit.getPrice() != null) {
            discountedPriceLayout.setVisibility(View.GONE);

            VisitUtils.showPrice(visit.getPrice(), priceText, priceCoinsText);
        } else {
            bindDiscountedPrice();
        }
    }

    private void bindDiscountedPrice() {

        double price = 0;
        double priceWithDiscount = 0;

        // Totals start at 0, so a visit with no services shows 0 and no discount.
        if (visit.getServices() != null && visit.getServices() != null) {
            for (AppService service : visit.getServices()) {
                price += service.getPrice();
                // A discount price of 0 or below means no discount. Services of 100 (discounted to
                // 80) and 50 (no discount) give price 150 and priceWithDiscount 130.
                if (service.getDiscountPrice() > 0) {
                    priceWithDiscount += service.getDiscountPrice();
                }
                else {
                    priceWithDiscount += service.getPrice();
                }
            }
        }

        VisitUtils.showPrice(price, priceText, priceCoinsText);

        // Any difference strikes out the full price and shows the discounted total beside it;
        // equal totals hide the discounted row.
        if (priceWithDiscount != price) {
            FontUtils.strikeThrough(priceText);
            FontUtils.strikeThrough(priceCoinsText);

            discountedPriceLayout.setVisibility(View.VISIBLE);
            VisitUtils.showPrice(priceWithDiscount, discountedPriceText, discountedPriceCoinsText);
        } else {
            discountedPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the list prices of the services and ignores discount prices; a visit without services
     * gives 0. Being static, it needs no fragment instance.
     */
    public static double calculateTotalPrice(Visit visit) {
        double price = 0;
        if (visit.getServices() != null && visit.getServices() != null) {
            for (AppService service : visit.getServices()) {
                price += service.getPrice();
            }
        }
        return price;
    }

    private void bindAdditionalInfo() {
        // Null and empty text both hide the row.
        if (!TextUtils.isEmpty(visit.getAdditionalInformation())) {
            additionalInfoLayout.setVisibility(View.VISIBLE);
            additionalInfoText.setText(visit.getAdditionalInformation());
        } else {
            additionalInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The copy and refund buttons are reset to hidden first. The main button then becomes cancel
     * when the visit can be cancelled, becomes reorder when it can be duplicated or refunded, and
     * is hidden otherwise. Both callers store the visit in the field first, so the parameter and
     * this.visit are the same object here.
     */
    private void bindActions(@NonNull Visit visit) {

        copyOrderButton.setVisibility(View.GONE);
        rejectCanceledOrderButton.setVisibility(View.GONE);

        if (VisitUtils.isCancellable(visit)) {
            makeOrderButton.setVisibility(View.VISIBLE);
            makeOrderButton.setText(R.string.btn_cancel_visitation);
        } else {
            if (visit.isCanDuplicateOrRefund()) {
                makeOrderButton.setVisibility(View.VISIBLE);

                // The copy option is shown for direct visits, or when the visit is more than 12
                // hours ahead.
                if (this.visit.isDirect() || VisitUtils.isMoreThanHoursAway(visit, 12)) {
                    copyOrderButton.setVisibility(View.VISIBLE);
                }

                if (this.visit.isDirect()) {
                    makeOrderButton.setText(R.string.btn_reorder_visitation_to_all);
                    // Reads the provider's name, so a direct visit that reaches this line must
                    // have a provider.
                    copyOrderButton.setText(getString(R.string.btn_reorder_visitation_with_new_date_direct, this.visit.getProvider().getName()));
                } else {
                    makeOrderButton.setText(R.string.btn_reorder_visitation);
                    copyOrderButton.setText(R.string.btn_reorder_visitation_with_new_date);
                }

                // The refund button appears only in the reorder case.
                rejectCanceledOrderButton.setVisibility(View.VISIBLE);
            } else {
                makeOrderButton.setVisibility(View.GONE);
            }
        }

        // The cancellation note uses the same test as the cancel button.
        cancelInfoText.setVisibility(VisitUtils.isCancellable(visit) ? View.VISIBLE : View.GONE);
    }

    private void setupClickListeners() {
        makeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When hasVisit holds, a duplicable or refundable visit starts a reorder, and any
                // other visit opens the cancel dialog. When it does not hold, the visit is
                // ordered directly. Every order path first needs a valid card.
                if (viewModel.hasVisit()) {
                    if (visit.isCanDuplicateOrRefund()) {
                        if (checkCardValid()) {
                            // The provider is cleared before duplicating, so the new visit is
                            // requested without one.
                            visit.setProvider(null);
                            // getStatus() must be non-null here. A declined visit more than 6 hours
                            // ahead keeps its original date. Otherwise its status is rewritten before
                            // the date check below.
                            if (visit.getStatus().equals("DECLINED")) {
                                if (VisitUtils.isMoreThanHoursAway(visit, 6)) {
                                    onDateSelected(VisitUtils.getVisitDate(visit));
                                    // Returning here skips the 12-hour check below, so the
                                    // declined visit is duplicated with its own date.
                                    return;
                                } else {
                                    visit.setStatus("SERVICE_PROVIDER_CANCEL");
                                }
                            }
                            // Within 12 hours the customer picks a new date. Beyond 12 hours the
                            // original date is reused.
                            if (!VisitUtils.isMoreThanHoursAway(visit, 12)){
                                pickDate();
                                if (VisitUtils.isUpcoming(visit)) {
                                    makeOrderButton.setVisibility(View.GONE);
                                }
                            } else {
                                onDateSelected(VisitUtils.getVisitDate(visit));
                            }
                        }
                    } else {
                        showCancelDialog();
                    }
                } else {
                    if (checkCardValid()) {
                        // The view model holds no visit yet, so the visit is saved as a new order.
                        viewModel.saveVisit(visit);
                    }
                }
            }
        });

        copyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy button goes straight to the picker. Unlike the main reorder path, it
                // leaves the provider on the visit before onDateSelected duplicates it.
                if (checkCardValid()) {
                    pickDate();
                }
            }
        });

        rejectCanceledOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refund needs no card check; a confirmed result opens the dialog in
                // observeRefundConfirmed.
                viewModel.refundVisit(visit);
            }
        });

        removeSpecialistIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visit != null) {
                    // Clears the provider on the visit field and redraws only the specialist
                    // section.
                    visit.setProvider(null);
                    bindSpecialist();
                }
            }
        });
    }

    private void onDateSelected(Calendar calendar) {
        // Setting isCheckout makes the next refresh result show the created-visit dialog. Later
        // resumes then reload only the card.
        isCheckout = true;
        viewModel.duplicateVisit(visit, calendar);
    }

    public boolean checkCardValid() {
        // isCardValid stays null until the first card load finishes, so a tap before then is
        // treated like a missing card. The dialog's positive button asks the host for a card, and
        // the caller gets false either way and stops.
        if (isCardValid == null || !isCardValid) {
            DialogHelper.showInfoDialog(getActivity(), R.string.order_dialog_msg, R.string.order_dialog_btn_ok,
            R.string.order_dialog_btn_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardRequired();
                    }
                }
            },null,null);
            return false;
        }
        return true;
    }

    public void pickDate() {
        // The anonymous listener's method shares the name onDateSelected, so the call is qualified
        // to reach the fragment's own method.
        VisitUtils.showDateTimePicker(getActivity(), new VisitUtils.DateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                VisitDetailFragment.this.onDateSelected(calendar);
            }
        });
    }


    @Override
    public void onCategoriesLoaded(CategoriesAndLanguages categoriesAndLanguages) {

    }

    @Override
    public boolean handleEvent(Object event) {
        // Returning false reports the event as not handled.
        return false;
    }

    private void showCancelDialog() {

        // No dialog is built without an activity.
        if (getActivity() == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (dialogInflater == null) {
            return;
        }
        // Inflated with a null parent because the dialog receives the view through setContentView.
        final View dialogView = dialogInflater.inflate(R.layout.cancel_dialog, null);

        TextView btnCancel = dialogView.findViewById(R.id.btnCancelVisitation);
        final EditText etReason = dialogView.findViewById(R.id.etReason);

        ImageView ivCancelDialog = dialogView.findViewById(R.id.ivCancelDialog);
        ivCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextStyleUtils.applyIconStyle(ivCancelDialog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only reason marks the field with the error background and
                // keeps the dialog open. A non-blank reason is sent untrimmed, and the dialog
                // closes.
                if (etReason.getText().toString().trim().isEmpty()) {
                    etReason.setBackgroundResource(R.drawable.box_error);
                } else {
                    etReason.setBackgroundResource(R.drawable.box_shadow);
                    viewModel.cancelVisit(etReason.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        TextStyleUtils.applyButtonStyle(btnCancel);

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Must run before any bind method, since they all use these views; onCreateView calls it right
     * after inflation.
     */
    private void bindViews(View view) {
        progressView = view.findViewById(R.id.progressView);
        cancelInfoText = view.findViewById(R.id.tvCancelInfo);
        servicesList = view.findViewById(R.id.rvServices);
        servicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        priceText = view.findViewById(R.id.tvPrice);
        priceCoinsText = view.findViewById(R.id.tvPriceCoins);
        makeOrderButton = view.findViewById(R.id.btnMakeOrder);
        copyOrderButton = view.findViewById(R.id.btnCopyOrder);
        addressText = view.findViewById(R.id.tvAddress);
        categoryNameText = view.findViewById(R.id.tvSick);
        additionalInfoText = view.findViewById(R.id.tvSymptoms);
        paymentText = view.findViewById(R.id.tvPayment);
        statusText = view.findViewById(R.id.tvStatus);
        dateText = view.findViewById(R.id.tvDate);
        categoryIcon = view.findViewById(R.id.ivCategory);
        additionalInfoLayout = view.findViewById(R.id.llSymptoms);
        statusLayout = view.findViewById(R.id.llStatus);
        orderNumberText = view.findViewById(R.id.tvOrderNumber);
        llOrderNumber = view.findViewById(R.id.llOrderNumber);
        rejectCanceledOrderButton = view.findViewById(R.id.btnRejectCanceledOrder);
        preferredGenderText = view.findViewById(R.id.tvPreferredGender);
        preferredLanguageText = view.findViewById(R.id.tvPreferredLanguage);
        llPreferredLanguage = view.findViewById(R.id.llPreferredLanguage);
        llPreferredGender = view.findViewById(R.id.llPreferredGender);
        specialistDetailsLayout = view.findViewById(R.id.llSpecialistDetails);
        discountedPriceLayout = view.findViewById(R.id.llDiscountedPrice);
        discountedPriceText = view.findViewById(R.id.tvDiscountedPrice);
        discountedPriceCoinsText = view.findViewById(R.id.tvDiscountedPriceCoins);
        currencyText = view.findViewById(R.id.tvCurrency);

        // ivFavourite serves as the remove-specialist control, drawn with an x icon.
        removeSpecialistIcon = view.findViewById(R.id.ivFavourite);
        removeSpecialistIcon.setImageResource(R.drawable.ic_x);

        // The specialist card wraps the whole root view, and a tap forwards a non-null specialist
        // to the host.
        specialistCard = new SpecialistViewHolder(view, new SpecialistViewHolder.OnSpecialistClickListener() {
            @Override
            public void onSpecialistClick(ServiceProvider specialist) {
                if (listener != null && specialist != null) {
                    listener.onSpecialistSelected(specialist);
                }
            }
        }, false, true);
    }

    /**
     * Implemented by the host activity; onAttach enforces it.
     */
    public interface OnVisitActionListener {
        void onSpecialistSelected(ServiceProvider specialist);
        void onOrderPlaced(String visitId);
        void onCardRequired();
        void onVisitCancelled();
    }
}
