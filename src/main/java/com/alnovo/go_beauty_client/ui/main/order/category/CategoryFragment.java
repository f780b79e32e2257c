/*
 * Lets the user pick a service category from a two-column grid or open the order history, and
 * passes either choice to the host activity through CategoryListener. The category list comes from
 * CategoryViewModel as LiveData, and each delivery rebuilds the grid adapter. If newInstance was
 * given a category, the first non-empty delivery matches it against the loaded list and selects it
 * automatically with the provider. Both arguments and fields are then cleared so this happens only
 * once. Taps made by hand always pass a null provider.
 */
package com.alnovo.go_beauty_client.ui.main.order.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.callbacks.CategoriesAndLanguagesCallback;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

import java.util.ArrayList;

public class CategoryFragment extends BaseToolbarFragment<CategoryViewModel>
        implements CategoriesAndLanguagesCallback {

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout historyButton;
    private CategoryListener listener;
    private ServiceProvider provider;
    private AppCategory category;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle so they outlive fragment recreation. A null
     * category means no automatic selection will happen.
     */
    public static CategoryFragment newInstance(ServiceProvider provider, AppCategory category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("provider", provider);
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<CategoryViewModel> getViewModelClass() {
        return CategoryViewModel.class;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CategoryListener, otherwise attaching fails at once instead of
        // failing later on the first click.
        if (context instanceof CategoryListener) {
            listener = (CategoryListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are copied into fields here, and handleCategories later clears both the
        // fields and the bundle entries.
        if (getArguments() != null) {
            provider = getArguments().getParcelable("provider");
            category = getArguments().getParcelable("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showLogo();
        View view = inflater.inflate(R.layout.fragment_choose_category, container, false);
        // Views are looked up before onViewCreated, where the history button and the observer
        // depend on them.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHistoryButton();

        // The observer is registered before initialize. A list already held by a retained view
        // model is then delivered again to the new view while initialize skips the fetch, and a
        // fresh fetch reports through the same observer.
        onViewModelReady();
        viewModel.initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, every callback path below does nothing after detach, because
        // each one checks for null.
        listener = null;
    }

    @Override
    protected void onViewModelReady() {
        // Called from onCreate and again for each new view: the earlier observer goes first, so
        // each list delivery is handled once.
        viewModel.getCategories().removeObservers(this);
        viewModel.getCategories().observe(this, new Observer() {

            @Override
            public void onChanged(@Nullable Object categories) {
                //noinspection unchecked
                handleCategories((ArrayList<AppCategory>) categories);
            }

            // Always refreshes the grid first, then may perform the automatic selection.
            public void handleCategories(@Nullable ArrayList<AppCategory> categories) {
                showCategories(categories);
                // Automatic selection needs a non-empty list, a pending category and an attached
                // host. Otherwise the pending category stays set and waits for a later delivery.
                if (ListUtils.isEmpty(categories) || category == null || listener == null) {
                    return;
                }
                // Matching by id hands the listener the instance from the freshly loaded list. If
                // no id matches, the object from the arguments is passed on unchanged.
                for (AppCategory cat: categories) {
                    if (cat.getId().equals(category.getId())) {
                        category = cat;
                        break;
                    }
                }
                // Removing the entries stops a recreated fragment from reading them again in
                // onCreate and repeating the selection.
                if (getArguments() != null) {
                    getArguments().remove("category");
                    getArguments().remove("provider");
                }
                listener.onCategorySelected(category, provider);
                // Once the fields are cleared, later deliveries only redraw the grid.
                category = null;
                provider = null;
            }
        });
    }

    private void showCategories(@Nullable ArrayList<AppCategory> categories) {
        // A new adapter is made for each delivery, and a null list gives an empty grid.
        CategoryAdapter adapter = new CategoryAdapter(categories, new CategoryAdapter.CategorySelectedListener() {
            @Override
            public void onCategoryClicked(AppCategory category) {
                if (listener != null) {
                    // A category tapped by hand carries no provider, unlike the automatic path
                    // above.
                    listener.onCategorySelected(category, null);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupHistoryButton() {
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadFromHistoryClicked();
                }
            }
        });
        TextStyleUtils.applyRipple(historyButton);
    }

    private void bindViews(View view) {
        historyButton = view.findViewById(R.id.llLoadFromHistory);
        recyclerView = view.findViewById(R.id.rvServiceType);
        // The grid always has two columns.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onCategoriesLoaded(CategoriesAndLanguages result) {
        // Nothing to do on this screen
    }

    //==============================================================================================
    // Inner classes

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface CategoryListener {

        void onCategorySelected(AppCategory category, ServiceProvider provider);

        void onLoadFromHistoryClicked();
    }

}
