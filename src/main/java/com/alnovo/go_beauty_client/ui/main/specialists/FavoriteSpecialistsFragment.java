/*
 * Shows the user's favourite specialists in a list, with pull to refresh on both the list and its
 * empty state. The fragment observes the SpecialistsViewModel favourites, builds a new
 * SpecialistsAdapter for each list it receives, and lets ListStateHelper choose between the list
 * and the empty view. A tap on a specialist goes to the host's FavoriteListener. A pull on either
 * swipe layout calls loadFavorites again, and each published list stops both spinners.
 */
package com.alnovo.go_beauty_client.ui.main.specialists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.android.base_library.views.ListStateHelper;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

import java.util.ArrayList;

public class FavoriteSpecialistsFragment extends BaseToolbarFragment<SpecialistsViewModel> {

    /**
     * The host activity. It is set in onAttach and cleared in onDetach.
     */
    private FavoriteListener listener;
    private RecyclerView recyclerView;
    private ListStateHelper stateHelper;
    private SwipeRefreshLayout listSwipeRefresh;
    private SwipeRefreshLayout emptySwipeRefresh;
    private View emptyView;

    public FavoriteSpecialistsFragment() {
    }

    @Override
    protected Class<SpecialistsViewModel> getViewModelClass() {
        return SpecialistsViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        viewModel.getFavorites().observe(this, new Observer<ArrayList<ServiceProvider>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ServiceProvider> serviceProviders) {
                setProviders(serviceProviders);
            }

            public void setProviders(@Nullable ArrayList<ServiceProvider> serviceProviders) {
                // A fresh adapter is built for each emission. A null list gives an adapter with
                // zero items.
                final SpecialistsAdapter adapter = new SpecialistsAdapter(serviceProviders, new SpecialistViewHolder.OnSpecialistClickListener() {
                    @Override
                    public void onSpecialistClick(ServiceProvider serviceProvider) {
                        // Ignored after detach, when listener is null.
                        if (listener != null) {
                            listener.onSpecialistSelected(serviceProvider);
                        }
                    }
                });


                // Depending on what update returns, later progress is drawn on either the list's
                // swipe layout or the empty one.
                if (stateHelper.update(adapter)) {
                    getHelper().setProgressView(listSwipeRefresh);
                } else {
                    getHelper().setProgressView(emptySwipeRefresh);
                }
                // Both spinners are stopped, whichever one the user pulled.
                emptySwipeRefresh.setRefreshing(false);
                listSwipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FavoriteListener) {
            // Runs after the parent's checks, so the host must also implement FavoriteListener or
            // attaching fails.
            listener = (FavoriteListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up right after inflation, so every field set in initViews is ready
        // before onViewCreated uses it.
        View view = inflater.inflate(R.layout.fragment_my_favorite_specialists, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. The host is told the view is ready, the toolbar is set, and any
        // cached favourites are replayed. The list container is shown before the network reload,
        // and the refresh listeners are attached last.
        setupToolbar();
        viewModel.initialize();
        getHelper().setProgressView(listSwipeRefresh);
        viewModel.loadFavorites();
        emptySwipeRefresh.setOnRefreshListener(refreshListener);
        listSwipeRefresh.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after the parent's detach, so a later tap does not reach the old host.
        listener = null;
    }

    private void setupToolbar() {
        showLogo();
    }

    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.rvFavorites);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptySwipeRefresh = view.findViewById(R.id.swipeContainerEmpty);
        emptyView = view.findViewById(R.id.emptyView);

        listSwipeRefresh = view.findViewById(R.id.swipeContainerList);
        // The empty state is the whole empty swipe layout, so the empty screen can also be pulled
        // to refresh.
        stateHelper = new ListStateHelper(recyclerView, emptySwipeRefresh);
        // Both spinners use the same two accent colours.
        listSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorAccent2));
        emptySwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorAccent2));
    }

    public interface FavoriteListener {
        void onSpecialistSelected(ServiceProvider serviceProvider);
    }

    /**
     * Shared by both swipe layouts. It only reloads; the observer above stops the spinners when a
     * new list is published.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            viewModel.loadFavorites();
        }
    };
}
