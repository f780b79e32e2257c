/*
 * Shows the user's visits of one type in a list split into three status tabs, with pull to refresh
 * and paging on scroll. VisitsViewModel loads the pages. Each change of its loaded visits LiveData
 * calls selectTab, which filters the held list with matchesTab and builds a new VisitAdapter for
 * the result. Taps on a visit and the count of upcoming visits go to the host through
 * VisitActionListener. The view model is initialized once the view exists and reloaded on every
 * onResume.
 */
package com.alnovo.go_beauty_client.ui.main.order.visits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.android.base_library.views.ListStateHelper;
import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.PageVisits;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

import java.util.ArrayList;

public class VisitsFragment extends BaseToolbarFragment<VisitsViewModel> {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private VisitActionListener listener;

    private TextView emptyView;

    private SwipeRefreshLayout emptySwipeLayout;
    private SwipeRefreshLayout listSwipeLayout;

    private RecyclerView recyclerView;

    /**
     * Visit type passed to the view model; it is "FUTURE" when no argument gives one.
     */
    private String type = "FUTURE";

    private LinearLayout tabsLayout;
    /**
     * Index into tabViews, from 0 to 2, kept so that a data change can reapply the current filter.
     */
    private int selectedTab = 0;
    /**
     * Filled in bindViews with the pending, completed and other tabs, in the same order as
     * matchesTab's cases.
     */
    private FontTextView[] tabViews = new FontTextView[3];
    /**
     * Built anew in updateVisits. The scroll listener reads its item count, which is the size of
     * the filtered tab, not of all loaded visits.
     */
    private VisitAdapter adapter;

    private ListStateHelper listStateHelper;

    /**
     * Shared by both swipe layouts, so a pull on the empty state and a pull on the list both
     * restart from page 1.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            viewModel.reload();
        }
    };

    // Requests the next page once the last visible item is close to the end of a full list
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(adapter.getItemCount() >= PageVisits.PAGE_SIZE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) VisitsFragment.this.recyclerView.getLayoutManager();
                // For example, with 40 items in the adapter, a last visible position of 15 or more
                // (40 - 25) asks for the next page; the view model ignores the call while a page
                // is loading or after the last page.
                if(layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 25) {
                    viewModel.loadNextPage();
                }
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public static VisitsFragment newInstance(String type) {
        VisitsFragment fragment = new VisitsFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws RuntimeException for a host that doesn't implement VisitActionListener.
        if(context instanceof VisitActionListener) {
            listener = (VisitActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("TYPE", "FUTURE");
        }
        // The type has to reach the view model before initialize or reload request a page.
        viewModel.setType(type);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts from page 1 each time the screen returns, so visits changed elsewhere show up.
        // Right after the first initialize, the view model skips this call while its first request
        // is still running.
        viewModel.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_active_visitations, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarListener.setToolbar(0, 1, R.drawable.logo, 0, null, null);
        setupTabs();
        // The empty-state layout carries the progress indicator until updateVisits finds items for
        // the list.
        getHelper().setProgressView(emptySwipeLayout);
        // Either requests page 1 or republishes the visits the view model still holds, for example
        // after the view is recreated.
        viewModel.initialize();
    }

    @Override
    protected Class<VisitsViewModel> getViewModelClass() {
        return VisitsViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        viewModel.getNextPageVisits().observe(this, new Observer<ArrayList<Visit>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Visit> visits) {
                onNextPageChanged(visits);
            }

            // Later pages arrive here and are not shown. Only loadedVisitsData redraws the list.
            public void onNextPageChanged(@Nullable ArrayList<Visit> visits) {
            }
        });
        viewModel.getLoadedVisits().observe(this, new Observer<ArrayList<Visit>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Visit> visits) {
                onLoadedVisitsChanged(visits);
            }

            public void onLoadedVisitsChanged(@Nullable ArrayList<Visit> visits) {
                // The current tab is reapplied to the new data. The count of upcoming visits is
                // passed to the host through onUpcomingCountChanged.
                selectTab(selectedTab);
                if(listener != null) {
                    // Counted over all loaded visits, not only those of the selected tab.
                    listener.onUpcomingCountChanged(VisitUtils.countUpcoming(visits));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    void setupTabs() {
        listSwipeLayout.setOnRefreshListener(refreshListener);
        emptySwipeLayout.setOnRefreshListener(refreshListener);
        // Each tab's index is stored as its tag and read back on click to select that tab. This
        // needs the tabViews that bindViews fills, and onCreateView runs before onViewCreated
        // calls this.
        for(int i = tabViews.length - 1; i >= 0; i--) {
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tab = (int) v.getTag();
                    selectTab(tab);
                }
            });
        }
    }

    private void updateVisits(@Nullable ArrayList<Visit> visits) {
        adapter = new VisitAdapter(visits, new VisitAdapter.OnVisitClickListener() {
            @Override
            public void onVisitClick(Visit visit) {
                // A visit with the id FAKE_ID only shows its id in a toast and is not passed to
                // the host.
                if(visit.getId().equals("FAKE_ID")){
                    Toast.makeText(getActivity(), visit.getId(), Toast.LENGTH_SHORT).show();
                } else if(listener != null) {
                    listener.onVisitSelected(visit);
                }
            }
        });
        // When update returns true, the list's swipe layout carries the progress indicator;
        // otherwise the empty-state one does.
        if(listStateHelper.update(adapter)) {
            getHelper().setProgressView(listSwipeLayout);
        } else {
            getHelper().setProgressView(emptySwipeLayout);
        }
    }

    private void selectTab(int tab) {
        selectedTab = tab;
        // The selected tab gets the button text color on the tab color, and the others get the tab
        // color as text on a transparent background.
        for(int i = tabViews.length - 1; i >= 0; i--) {
            if(i == tab) {
                tabViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.button_text));
                tabViews[i].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.visit_tabs));
            } else {
                tabViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_tabs));
                tabViews[i].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            }
        }
        ArrayList<Visit> visits = viewModel.getLoadedVisits().getValue();
        // With no loaded visits, the adapter is left as it was and only the colors and the empty
        // text change.
        if(!ListUtils.isEmpty(visits)) {
            ArrayList<Visit> filtered = new ArrayList<>();
            for(int i = 0, size = visits.size(); i < size; i ++) {
                Visit visit = visits.get(i);
                if (matchesTab(visit)) {
                    filtered.add(visit);
                }
            }
            updateVisits(filtered);
        }
        // Tab 0 has its own empty message, and tabs 1 and 2 share one.
        if(selectedTab == 0) {
            emptyView.setText(R.string.lbl_empty_visitations_pending);
        } else {
            emptyView.setText(R.string.lbl_empty_visitations);
        }
    }

    /**
     * Reads selectedTab, which selectTab sets before it filters. Tab 2 takes every status the
     * other two don't, for example EXPIRED, while DECLINED belongs to tab 0. Any other tab index
     * matches nothing.
     */
    public boolean matchesTab(Visit item) {
        switch (selectedTab) {
            case 0:
                return item.getStatus().equals("PENDING")
                        || item.getStatus().equals("ACCEPTED")
                        || item.getStatus().equals("DECLINED");
            case 1:
                return item.getStatus().equals("COMPLETED");
            case 2:
                return !item.getStatus().equals("PENDING")
                        && !item.getStatus().equals("ACCEPTED")
                        && !item.getStatus().equals("COMPLETED")
                        && !item.getStatus().equals("DECLINED");
        }
        return false;
    }

    private void bindViews(View root) {
        emptyView = root.findViewById(R.id.emptyView);
        emptySwipeLayout = root.findViewById(R.id.swipeContainerEmpty);
        listSwipeLayout = root.findViewById(R.id.swipeContainerList);
        recyclerView = root.findViewById(R.id.rvVisitations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        // Switches the display between the list and the empty-state swipe layout, depending on the
        // adapter passed to update.
        listStateHelper = new ListStateHelper(recyclerView, emptySwipeLayout);
        emptySwipeLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorAccent2));
        listSwipeLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorAccent2));

        tabsLayout = root.findViewById(R.id.llTabs);
        tabViews[0] = root.findViewById(R.id.tabPending);
        tabViews[1] = root.findViewById(R.id.tabCompleted);
        tabViews[2] = root.findViewById(R.id.tabOther);
    }

    public interface VisitActionListener {
        void onVisitSelected(Visit visit);
        void onUpcomingCountChanged(int upcomingCount);
    }
}
