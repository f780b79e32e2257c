/*
 * Lets the user pick a date, write a note and optionally attach a specialist to a visit. While no
 * specialist is set, it also collects preferred languages and gender, and it hands the choices to
 * the host through onBookRequested. The visit and the categories come from the fragment arguments
 * in onCreate, and onViewCreated then fills the views from the visit. Date picks go through
 * OrderViewModel.selectDate, whose selected-date LiveData is observed here to update selectedDate
 * and the label. Tapping "add specialist" requires a date and loads favorites through the view
 * model. The favorites observer then shows an alert or a ProviderPickerDialog, whose pick arrives
 * in onProviderPicked. That method stores the provider on the visit and rebuilds the specialist,
 * language and gender sections.
 */
package com.alnovo.go_beauty_client.ui.main.order.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.utils.ClickAction;
import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.android.base_library.views.font_views.FontEditTextView;
import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.callbacks.CategoriesAndLanguagesCallback;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.Language;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.views.MultiSelectSpinner;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.alnovo.go_beauty_client.ui.main.order.visitdetail.ProviderPickerDialog;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OrderScheduleFragment extends BaseToolbarFragment<OrderViewModel> implements CategoriesAndLanguagesCallback, ProviderPickerDialog.OnProviderPickListener {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same constants.
     */
    private static final String ARG_VISIT = "param1";
    private static final String ARG_CATEGORIES_AND_LANGUAGES = "param2";

    private Visit visit;

    private OrderScheduleListener listener;
    private FontTextView dateText;
    private FontEditTextView noteEdit;
    private FontTextView goOrderButton;
    private LinearLayout dateLayout;
    private LinearLayout languagesLayout;
    private LinearLayout genderLayout;
    private MultiSelectSpinner genderSpinner;
    private MultiSelectSpinner languageSpinner;
    /**
     * Stays null until a date comes from the visit or the view model. The order button and the
     * add-specialist path both refuse to go on while it is null.
     */
    private Calendar selectedDate = null;
    /**
     * The index order matters: getSelectedGender maps 1 to MALE and 2 to FEMALE, and
     * updateGenderSection selects by the same indices.
     */
    private String[] genderOptions;
    private CategoriesAndLanguages categoriesAndLanguages;
    private LinearLayout specialistDetailsLayout;
    private FontTextView specialistNameText;
    private FontTextView ratingText;
    private LinearLayout starsLayout;
    private ImageView removeSpecialistIcon;
    private ImageView avatarImage;
    private ImageView emptyFavouriteIcon;
    private SpecialistViewHolder providerCard;

    /**
     * Puts both objects into the arguments Bundle, so onCreate reads them back from there and not
     * from constructor fields.
     */
    public static OrderScheduleFragment newInstance(Visit visit, CategoriesAndLanguages categoriesAndLanguages) {
        OrderScheduleFragment fragment = new OrderScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VISIT, visit);
        args.putParcelable(ARG_CATEGORIES_AND_LANGUAGES, categoriesAndLanguages);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderScheduleFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement OrderScheduleListener, which receives the booking and the
        // specialist-selection callbacks.
        if (context instanceof OrderScheduleListener) {
            this.listener = (OrderScheduleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Many methods below dereference visit without a null check (populateLanguages,
        // getSelectedLanguages, handleProviderSelected, onProviderPicked), so a non-null visit
        // argument is a precondition.
        if (getArguments() != null) {
            visit = getArguments().getParcelable(ARG_VISIT);
            categoriesAndLanguages = getArguments().getParcelable(ARG_CATEGORIES_AND_LANGUAGES);
        }
    }

    @Override
    protected Class<OrderViewModel> getViewModelClass() {
        return OrderViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // This is a raw Observer, so the value arrives as an Object and is cast to Calendar. Each
        // date the view model publishes replaces selectedDate and refreshes the label.
        viewModel.getSelectedDate().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object date) {
                setSelectedDate((Calendar) date);
            }

            public void setSelectedDate(@Nullable Calendar calendar) {
                selectedDate = calendar;
                updateDateText();
            }
        });

        // The favorites observer is registered once here, and each later loadFavoriteSpecialists
        // result goes through it.
        observeFavorites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_and_notes, container, false);
        // Views are only bound here. onViewCreated configures them afterwards, so all the setup
        // methods rely on these fields being set.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order: toolbar first, then fillVisitData, which sets the date, the note and the
        // specialist, language and gender sections, and then the click listeners.
        setupToolbar();
        fillVisitData();
        setupListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void observeFavorites() {
        viewModel.getFavoriteSpecialists().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object favorites) {
                // Unchecked cast from the raw Observer value. OrderViewModel publishes null when
                // the user has no favorite specialists.
                showFavorites((ArrayList<ServiceProvider>) favorites);
            }

            public void showFavorites(@Nullable ArrayList<ServiceProvider> favorites) {
                // Both null and an empty list end up here. That includes the null the view model
                // sets for the "no favorite specialists" error code, so the user gets an alert
                // instead of an empty picker.
                if (ListUtils.isEmpty(favorites)) {
                    com.alnovo.go_beauty.shared.images.DialogHelper.showAlertDialog(getContext(), getString(R.string.err_no_favorites_for_order), null);
                } else {
                    // This fragment implements ProviderPickerDialog.OnProviderPickListener, and
                    // its onProviderPicked stores the chosen provider on the visit.
                    ProviderPickerDialog.newInstance(favorites).show(getChildFragmentManager(), "SelectFavoriteDialogFragment");
                }
            }
        });
    }

    private void fillVisitData() {
        if (visit != null) {
            // The visit's date may be null, and updateDateText then shows the "no date selected"
            // hint.
            selectedDate = visit.getDate();
            updateDateText();
            if (visit.getAdditionalInformation() != null) {
                noteEdit.setText(visit.getAdditionalInformation());
            }
            // Besides the specialist card, this also rebuilds the language and gender sections.
            updateSpecialistSection();
        }
    }

    private void updateSpecialistSection() {
        // ContextCompat.getColor and getString below need a context, so the method does nothing
        // while the fragment has none.
        if (getContext() == null) {
            return;
        }
        specialistDetailsLayout.setVisibility(View.VISIBLE);
        // A provider with a null id is treated the same as no provider and shows the "add
        // specialist" state.
        if (visit.getProvider() != null && visit.getProvider().getId() != null) {
            providerCard.bind(visit.getProvider());
            emptyFavouriteIcon.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            // With a specialist shown, tapping the name does nothing and the card's own click
            // handler takes over.
            specialistNameText.setOnClickListener(null);
            specialistNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
            removeSpecialistIcon.setVisibility(View.VISIBLE);
        } else {
            providerCard.bind(null);
            specialistNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.hint));
            // In the empty state, tapping the name calls handleProviderSelected(null), which
            // starts loading favorites if a date is set.
            specialistNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleProviderSelected(null);
                }
            });
            emptyFavouriteIcon.setVisibility(View.VISIBLE);
            specialistNameText.setText(getString(R.string.lbl_add_specialist));
            avatarImage.setVisibility(View.GONE);
            removeSpecialistIcon.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
            starsLayout.setVisibility(View.GONE);

        }
        // Both sections are rebuilt on every call, so removing a specialist shows language and
        // gender again.
        fetchLanguages();
        updateGenderSection();
    }

    private void fetchLanguages() {
        // With any provider set, the language choice is hidden, and getSelectedLanguages also
        // returns an empty list in that case.
        if (visit != null && visit.getProvider() != null) {
            languagesLayout.setVisibility(View.GONE);
            return;
        }
        languagesLayout.setVisibility(View.VISIBLE);
        // data is not declared here. Its callback stores the loaded categories and fills the
        // spinner, which is the same path as onCategoriesLoaded.
        data.loadCategories(new AppPreferences.ResultCallback<CategoriesAndLanguages>() {
            @Override
            public void onResult(CategoriesAndLanguages result) {
                categoriesAndLanguages = result;
                populateLanguages();
            }
        });
    }

    private void populateLanguages() {
        if (categoriesAndLanguages != null && categoriesAndLanguages.getLanguages() != null) {
            languageSpinner.configure(true, true);
            ArrayList<String> langs = new ArrayList<>();
            // A "no option" entry is inserted at index 0, so spinner index i maps to language i-1.
            // For example, with languages [A, B] the spinner holds [none, A, B], and index 2
            // stands for B.
            langs.add(getString(R.string.language_no_option));
            for (Language language : categoriesAndLanguages.getLanguages()) {
                langs.add(language.getName());
            }
            languageSpinner.setItems(langs);
            // The visit stores Language objects, and the spinner is selected by name, so each
            // saved language is matched by id to get its display name. Ids are compared with
            // equals on getId, so a null id from the list would throw.
            if (!ListUtils.isEmpty(visit.getLanguages())) {
                List<String> selectedItems = new ArrayList<>();
                for (Language selectedLanguage : visit.getLanguages()) {
                    for (Language language : categoriesAndLanguages.getLanguages()) {
                        if (language.getId().equals(selectedLanguage.getId())) {
                            selectedItems.add(language.getName());
                        }
                    }
                }
                languageSpinner.setSelection(selectedItems);
            }
        }
    }

    private void updateDateText() {
        if (selectedDate == null) {
            dateText.setText(R.string.hint_no_date_selected);
        } else {
            // The date is formatted with the pattern from VisitUtils.createDateFormat.
            dateText.setText(VisitUtils.createDateFormat().format(selectedDate.getTime()));
        }
    }

    private void setupListeners() {
        goOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after detach does nothing. Without a date, the user gets an error and
                // nothing is sent to the host.
                if (listener != null) {
                    if (selectedDate != null) {
                        // When a provider is set, getSelectedLanguages returns an empty list and
                        // getSelectedGender returns null.
                        listener.onBookRequested(selectedDate, noteEdit.getTextValue(), getSelectedLanguages(), getSelectedGender());
                    } else {
                        showNoDateError();
                    }
                }
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitUtils.showDateTimePicker(getActivity(), new VisitUtils.DateSelectedListener() {
                    @Override
                    public void onDateSelected(final Calendar date) {
                        // dates less than 4 hours ahead need an extra confirmation
                        Calendar minDate = new GregorianCalendar();
                        // The threshold is now plus 4 hours. For example, at 10:00 a pick of 14:30
                        // is accepted directly, while 13:30 or exactly 14:00 is not "after" and
                        // needs confirmation.
                        minDate.add(Calendar.HOUR_OF_DAY, 4);
                        if (date.after(minDate)) {
                            // The visit is passed along so the view model can check the provider's
                            // availability when one is set.
                            viewModel.selectDate(date, visit);
                        } else {
                            DialogHelper.showInfoDialog(getActivity(), R.string.dialog_date_selected_under_4h,
                                    R.string.dialog_date_selected_under_4h_btn_proceed, R.string.dialog_date_selected_under_4h_btn_cancel,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Runs only on the proceed button. On cancel, the
                                            // current date is kept.
                                            viewModel.selectDate(date, visit);
                                        }
                                    },
                                    null, null);
                        }
                    }
                });
            }
        });
        TextStyleUtils.applyDefaultStyle(dateLayout);

        removeSpecialistIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the specialist clears it on the visit, and the rebuild then shows the
                // empty state and the language and gender choices again.
                if (visit != null) {
                    visit.setProvider(null);
                    updateSpecialistSection();
                }
            }
        });
    }

    @NonNull
    private List<Language> getSelectedLanguages() {
        if (visit.getProvider() == null && languageSpinner != null && languageSpinner.hasSelection()) {
            List<Integer> selected = languageSpinner.getSelectedIndices();
            List<Language> res = new ArrayList<>(selected.size());
            for (Integer index : selected) {
                // index 0 is the "no option" entry
                if (index != null && index != 0) {
                    // Index 0 was skipped above, so index - 1 points back into the same language
                    // list that filled the spinner in populateLanguages.
                    res.add(categoriesAndLanguages.getLanguages().get(index - 1));
                }
            }
            return res;
        } else {
            return new ArrayList<>();
        }
    }

    private String getSelectedGender() {
        if (visit.getProvider() == null && genderSpinner != null && genderSpinner.hasSelection()) {
            List<Integer> selected = genderSpinner.getSelectedIndices();
            if (selected == null || selected.size() <= 0) {
                return null;
            }
            // The gender spinner is single-select, so only the first selected index counts.
            Integer index = selected.get(0);
            if (index == null || index == 0) {
                return null;
            }
            // Index 1 gives MALE, and any other nonzero index gives FEMALE, matching the order of
            // genderOptions.
            return index == 1 ? "MALE" : "FEMALE";
        } else {
            return null;
        }
    }

    private void setupToolbar() {
        // The back icon pops the fragment back stack.
        toolbarListener.setToolbar(R.drawable.btn_back, 1, R.drawable.logo, 0, new ClickAction() {
            public void onClick(View v) {
                FragmentNavigator.with(getActivity()).popBackStack();
            }
        }, null);
    }

    private void showNoDateError() {
        getHelper().showError(null, R.string.err_no_date_selected);
    }

    /**
     * A non-null provider comes from a card click and goes to the host. Null means "add
     * specialist": it needs a date, and the date is copied into the visit before the request,
     * because loadFavoriteSpecialists sends the visit to fetchEligibleFavorites.
     */
    private void handleProviderSelected(ServiceProvider provider) {
        if (listener != null) {
            if (provider != null) {
                listener.onSpecialistSelected(provider);
            } else {
                if (selectedDate != null) {
                    visit.setDate(selectedDate);
                    viewModel.loadFavoriteSpecialists(visit);
                } else {
                    showNoDateError();
                }
            }
        }
    }

    private void updateGenderSection() {
        if (visit != null && visit.getProvider() != null) {
            genderLayout.setVisibility(View.GONE);
            return;
        }
        // The three options are rebuilt on every call, and the saved preference is re-applied
        // after setItems.
        genderLayout.setVisibility(View.VISIBLE);
        genderSpinner.setSingleSelect(true);
        genderSpinner.configure(true, true);
        genderOptions = new String[3];
        genderOptions[0] = getString(R.string.sex_no_option);
        genderOptions[1] = getString(R.string.male);
        genderOptions[2] = getString(R.string.female);
        genderSpinner.setItems(genderOptions);
        // Any non-null preference other than "MALE" selects index 2, the female option.
        if (visit.getGenderPreference() != null) {
            if (visit.getGenderPreference().equals("MALE")) {
                genderSpinner.setSelection(1);
            } else {
                genderSpinner.setSelection(2);
            }
        }
    }

    /**
     * Host contract: the chosen specialist, or the final booking data with the date, note,
     * languages and gender.
     */
    public interface OrderScheduleListener {
        void onSpecialistSelected(ServiceProvider provider);

        void onBookRequested(Calendar date, String note, List<Language> selectedLanguages, String selectedGender);
    }

    @Override
    public void onCategoriesLoaded(CategoriesAndLanguages result) {
        this.categoriesAndLanguages = result;
        populateLanguages();
    }

    @Override
    public void onProviderPicked(ServiceProvider selection) {
        // Once a non-null provider is stored, the rebuild hides the language and gender sections.
        visit.setProvider(selection);
        updateSpecialistSection();
    }

    private void bindViews(View view) {
        dateText = view.findViewById(R.id.tvDate);
        noteEdit = view.findViewById(R.id.etNote);
        goOrderButton = view.findViewById(R.id.btnGoOrder);
        dateLayout = view.findViewById(R.id.llDate);
        genderSpinner = view.findViewById(R.id.prefsSexSpinner);
        languageSpinner = view.findViewById(R.id.languageSpinner);
        languagesLayout = view.findViewById(R.id.llLanguages);
        genderLayout = view.findViewById(R.id.llGender);
        specialistDetailsLayout = view.findViewById(R.id.llSpecialistDetails);
        // The remove action reuses the ivFavourite view and shows it with an X icon.
        removeSpecialistIcon = view.findViewById(R.id.ivFavourite);
        removeSpecialistIcon.setImageResource(R.drawable.ic_x);
        starsLayout = view.findViewById(R.id.llStars);
        specialistNameText = view.findViewById(R.id.tvName);
        avatarImage = view.findViewById(R.id.ivAvatar);
        ratingText = view.findViewById(R.id.tvRating);
        emptyFavouriteIcon = view.findViewById(R.id.ivFavouriteEmpty);
        specialistDetailsLayout.setBackgroundResource(R.drawable.box_item_request_past);
        // The card is built over this fragment's root view, and its click forwards the provider to
        // handleProviderSelected, which hands it to the host.
        providerCard = new SpecialistViewHolder(view, new SpecialistViewHolder.OnSpecialistClickListener() {
            @Override
            public void onSpecialistClick(ServiceProvider provider) {
                handleProviderSelected(provider);
            }
        }, false, true);
    }
}
