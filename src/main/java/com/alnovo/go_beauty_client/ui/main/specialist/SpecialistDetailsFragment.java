/*
 * Shows one service provider's details and lets the user order one of its categories or mark it as
 * a favourite. The provider arrives as a Parcelable under "param1". onCreateView builds a
 * SpecialistDetailBinder around it, and onViewCreated sets a back-button toolbar, binds the binder
 * to the inflated view and wires the favourite button, in that order. A category order from the
 * binder is passed to the host, which must implement SpecialistDetailsListener. Favourite taps go
 * to the SpecialistsViewModel, and its toggled-provider LiveData updates both the stored provider
 * and the binder's favourite display.
 */
package com.alnovo.go_beauty_client.ui.main.specialist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.specialist.SpecialistDetailBinder;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistsViewModel;

public class SpecialistDetailsFragment extends BaseToolbarFragment<SpecialistsViewModel> {

    /**
     * Provider from the arguments; the binder is built with this same object, and its favourite
     * flag is updated in place on each toggle.
     */
    private ServiceProvider provider;

    private SpecialistDetailsListener listener;

    private SpecialistDetailBinder detailsView;

    public static SpecialistDetailsFragment newInstance(ServiceProvider provider) {
        SpecialistDetailsFragment fragment = new SpecialistDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", provider);
        fragment.setArguments(args);
        return fragment;
    }

    public interface SpecialistDetailsListener {
        void onServiceProviderCategorySelected(AppCategory category, ServiceProvider provider);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SpecialistDetailsListener) {
            listener = (SpecialistDetailsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            provider = getArguments().getParcelable("param1");
        }
    }

    @Override
    protected Class<SpecialistsViewModel> getViewModelClass() {
        return SpecialistsViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        viewModel.getToggledProvider().observe(this, new Observer<ServiceProvider>() {
            @Override
            public void onChanged(@Nullable ServiceProvider provider) {
                if (provider != null) {
                    // Only the favourite flag is copied; the rest of the stored provider stays as
                    // it was passed in.
                    SpecialistDetailsFragment.this.provider.setFavorite(provider.isFavorite());
                    detailsView.setFavourite(provider.isFavorite());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_specialist_details, container, false);

        // Built with the provider read in onCreate; the binder is attached to the view later, in
        // onViewCreated.
        detailsView = new SpecialistDetailBinder(provider, getContext(),
                new SpecialistDetailBinder.CategoryOrderListener() {
                    @Override
                    public void onCategoryOrdered(AppCategory category, ServiceProvider provider) {
                        // The listener is cleared in onDetach, so category orders arriving after
                        // detach are dropped.
                        if (listener != null) {
                            listener.onServiceProviderCategorySelected(category, provider);
                        }
                    }
                }, true);

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();
        // Must run before setupFavouriteButton, which asks the binder for its favourite button.
        detailsView.bindViews(view);
        setupFavouriteButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setupToolbar() {
        // Shows the back icon with the specialist title; the click handler acts like pressing back
        // on the hosting activity.
        toolbarListener.setToolbar(R.drawable.btn_back,
                2,
                R.string.toolbar_title_specialist,
                0,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getActivity returns null once the fragment is detached, so a late click
                        // does nothing.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                }, null);
    }

    private void setupFavouriteButton() {
        // The click target is whatever view the binder returns as its favourite button after
        // bindViews.
        detailsView.getFavouriteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new favourite state comes back through the getToggledProvider observer, not
                // here.
                viewModel.toggleFavorite(provider);
            }
        });
    }

}
