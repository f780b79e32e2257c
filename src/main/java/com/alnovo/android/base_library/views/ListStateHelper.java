package com.alnovo.android.base_library.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a list, or its empty view when the list has no items.
 */
public class ListStateHelper {

    private final RecyclerView recyclerView;
    private final View emptyView;

    public ListStateHelper(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    /**
     * Sets the adapter and shows the list or the empty view.
     *
     * @return true when the list has items
     */
    public boolean update(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        return hasItems;
    }
}
