/*
 * Shows a list of categories in a RecyclerView, each row with an icon, a name and an order button.
 * Rows are inflated from a fixed item layout. The order button's click handler is set once in the
 * holder constructor, and bind stores the current category in the holder, so a click reports
 * whichever category the reused row now shows. A null category list gives an empty list.
 */
package com.alnovo.go_beauty.shared.specialist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.shared.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;

import java.util.ArrayList;

public class SpecialistCategoryAdapter extends RecyclerView.Adapter<SpecialistCategoryAdapter.CategoryViewHolder> {

    private ArrayList<AppCategory> categories;
    private CategoryClickListener listener;

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        private final ImageView icon;
        private final TextView orderButton;
        private final TextView nameText;
        /**
         * This is null until bind runs, and it is replaced on every rebind as the holder is
         * recycled.
         */
        private AppCategory category;

        CategoryViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.ivCategory);
            nameText = view.findViewById(R.id.tvCategoryName);
            orderButton = view.findViewById(R.id.btnOrder);

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks do nothing.
                    if(listener != null){
                        listener.onCategoryClick(category);
                    }
                }
            });
        }

        void bind(AppCategory category){
            this.category = category;
            nameText.setText(category.getName());
            ImageVisitHelper.loadImage(category.getIconActiveId(), icon, 0);
        }
    }

    public interface CategoryClickListener{
        void onCategoryClick(AppCategory category);
    }

    public SpecialistCategoryAdapter(ArrayList<AppCategory> categories, CategoryClickListener listener){
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_specialist_category, viewGroup, false);
        return new CategoryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder viewHolder, int position) {
        // position is always below getItemCount, which returns 0 for a null list, so this line is
        // never reached with a null list.
        viewHolder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return (categories == null) ? 0 : categories.size();
    }
}
