/*
 * Shows service categories as a grid of rows, each with a name and an icon, and reports a tapped
 * category to a CategorySelectedListener. onCreateViewHolder and onBindViewHolder hand off to
 * typed helpers. Each CategoryViewHolder keeps the category it was last bound to, so its one click
 * listener, set when the holder is created, reports whichever category the row shows now.
 */
package com.alnovo.go_beauty_client.ui.main.order.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty_client.utils.VisitUtils;

import java.util.ArrayList;

/**
 * Extends the raw adapter type, so the cast in onBindViewHolder only holds because
 * createCategoryHolder is the only place holders are made.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<AppCategory> categories;
    private CategoryAdapter.CategorySelectedListener listener;

    public CategoryAdapter(ArrayList<AppCategory> categories, CategoryAdapter.CategorySelectedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CategoryAdapter.CategoryViewHolder) holder, position);
    }

    @NonNull
    public CategoryAdapter.CategoryViewHolder createCategoryHolder(@NonNull ViewGroup parent,
                                                                   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_category, parent, false);
        return new CategoryAdapter.CategoryViewHolder(itemView);
    }

    /**
     * Reads the list by the adapter position with no offset, because this adapter has no header
     * row.
     */
    public void bindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {
        AppCategory category = categories.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the fragment can pass whatever its observer delivered
        // without a check of its own.
        return categories == null ? 0 : categories.size();
    }

    //==============================================================================================
    // Holder class

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        /**
         * Set by bind and read by the click listener; it stays null until the first bind.
         */
        private AppCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivServiceIcon);
            name = itemView.findViewById(R.id.tvServiceName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClicked(category);
                    }
                }
            });
        }

        void bind(AppCategory category) {
            this.category = category;
            name.setText(category.getName());
            VisitUtils.loadImage(category.getIconActiveId(), icon, 0);
        }
    }

    //==============================================================================================
    // Inner classes

    public interface CategorySelectedListener {

        /**
         * Receives the category object that the tapped row was last bound to.
         */
        void onCategoryClicked(AppCategory category);
    }


}
