/*
 * Shows the services of one category in a list, lets the user pick some and hands the picks to the
 * host activity through SelectionListener. The category and an optional visit come from the
 * arguments that newInstance sets. onViewCreated then either reapplies the visit's services as the
 * selection or asks the view model to load the category's services. Each change of the view
 * model's services LiveData reaches showServices, which builds a new adapter. The confirm button
 * checks the selection, loads the customer's card info, and then either reports the services or
 * shows a dialog that offers adding a card or continuing.
 */
package com.alnovo.go_beauty_client.ui.main.order.services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

import java.util.ArrayList;

public class ServiceSelectionFragment extends BaseToolbarFragment<ServiceSelectionViewModel> {

    /**
     * Host activity, set in onAttach and cleared in onDetach, so every use checks for null,
     * including callbacks that return after the fragment has detached.
     */
    private SelectionListener listener;

    private RecyclerView servicesList;
    private FontTextView confirmButton;

    /**
     * Read from the arguments in onCreate. onViewCreated leaves the screen with a back press when
     * it is null, and showServices reads its price strategy.
     */
    private AppCategory category;

    /**
     * Replaced by showServices on every services change and null until the first list arrives,
     * which the confirm button reports as an empty list error.
     */
    private ServiceAdapter adapter;

    /**
     * Visit whose services become the preselected ones, when it has a services list.
     */
    private Visit visit;

    /**
     * Category and visit are stored as parcelables under the keys "param1" and "visit", which
     * onCreate reads back.
     */
    public static ServiceSelectionFragment newInstance(AppCategory category, Visit visit) {
        ServiceSelectionFragment fragment = new ServiceSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", category);
        args.putParcelable("visit", visit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws RuntimeException when the host doesn't implement SelectionListener, so a wrong
        // host fails at attach time instead of at the first click.
        if(context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getParcelable("param1");
            visit = getArguments().getParcelable("visit");
        }
    }

    @Override
    protected Class<ServiceSelectionViewModel> getViewModelClass() {
        return ServiceSelectionViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_services_for_category, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a category there is nothing to list or price, so the fragment pops itself before
        // any listener is wired.
        if(category == null) {
            getActivity().onBackPressed();
            return;
        }
        showBackButton();

        setupListeners();
        // A visit with a services list goes through setSelectedServices, which marks the matching
        // services; when the view model holds no list yet, it falls back to loadServices itself.
        if(visit != null && visit.getServices() != null) {
            viewModel.setSelectedServices(visit.getServices(), category);
        } else {
            viewModel.loadServices(category);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindViews(View root) {
        servicesList = root.findViewById(R.id.rvServices);
        confirmButton = root.findViewById(R.id.btnSelectServices);

        servicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void onViewModelReady() {
        // Observer is tied to the fragment's lifecycle through "this", so updates stop when the
        // fragment is destroyed.
        viewModel.getServices().observe(this, new Observer<ArrayList<AppService>>() {
            @Override
            public void onChanged(@Nullable ArrayList<AppService> appServices) {
                updateServices(appServices);
            }

            public void updateServices(@Nullable ArrayList<AppService> appServices) {
                showServices(appServices);
            }
        });
    }

    private void showServices(@Nullable ArrayList<AppService> appServices) {
        ArrayList<AppService> list = null;
        // Null and empty lists both become an empty copy, so the adapter never receives null.
        if (appServices != null && appServices.size() > 0) {
            list = new ArrayList<>(appServices);
        } else {
            list = new ArrayList<>();
        }
        // INVISIBLE rather than GONE hides the button for an empty list but keeps its space in the
        // layout.
        confirmButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Second argument is true only when the price strategy equals "MULTIPLE_CHOICE"; any other
        // strategy string passes false.
        adapter = new ServiceAdapter(list,
                category.getPriceCalculationStrategy().equals("MULTIPLE_CHOICE"),
                category);
        servicesList.setAdapter(adapter);
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) {
                    return;
                }
                if(adapter != null) {
                    // Final because the asynchronous card callback below captures it.
                    final ArrayList<AppService> selected = adapter.getSelectedServices();
                    if (selected == null || selected.size() <= 0) {
                        getHelper().showError(null, R.string.err_no_selected_service);
                        return;
                    }
                    // The card check is asynchronous, and by the time onData runs the fragment may
                    // have detached; that is why the listener is checked for null again inside it.
                    data.loadCustomer(new AppSettings.DataCallback<CardInfo>() {
                        @Override
                        public void onData(CardInfo data) {
                            onCardChecked(data);
                        }

                        public void onCardChecked(CardInfo customer) {
                            // With a card the selection goes straight to the host; without one the
                            // user decides in showNoCardDialog.
                            if (customer.hasCard()) {
                                if(listener != null) {
                                    listener.onServicesSelected(selected);
                                }
                            } else {
                                showNoCardDialog(selected);
                            }
                        }
                    });
                } else {
                    getHelper().showError(null, R.string.err_no_services_in_list);
                }
            }
        });
    }

    /**
     * The add button asks the host to add a card, while the continue button reports the same
     * selection as if a card existed.
     */
    private void showNoCardDialog(final ArrayList<AppService> selected) {
        DialogHelper.showInfoDialog(
                getActivity(),
                R.string.dialog_no_card_selected_service,
                R.string.dialog_no_card_selected_service_btn_add,
                R.string.dialog_no_card_selected_service_btn_continue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onAddCardRequested();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onServicesSelected(selected);
                        }
                    }
                },
                null
        );
    }

    /**
     * Implemented by the host activity: onServicesSelected receives a non-empty confirmed
     * selection, and onAddCardRequested comes from the no-card dialog.
     */
    public interface SelectionListener {
        void onServicesSelected(ArrayList<AppService> services);
        void onAddCardRequested();
    }
}
