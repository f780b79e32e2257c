/*
 * Lists services with price, discount and duration, optionally under a header row for their
 * category, and tracks which services are picked. When a category is given, position 0 is the
 * header and service rows use item_service. Tapping a row or its checkbox then toggles
 * AppService.isSelected. Without a category, rows use item_service_details, selection is reset on
 * each bind, and no tap handlers are set. In single-choice mode, setSelected unflags the previous
 * pick and redraws its row through refreshSelection. getSelectedServices reads the flags back.
 */
package com.alnovo.go_beauty_client.ui.main.order.services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty_client.utils.VisitUtils;

import java.util.ArrayList;

/**
 * Holders are BaseViewHolder instances made by createItemHolder. onBindViewHolder relies on this
 * when it casts.
 */
public class ServiceAdapter extends RecyclerView.Adapter {

    // View types
    private static final int HEADER = 718;
    private static final int ITEM = 526;

    /**
     * When false, picking one service unflags the one recorded in selectedService. When true, each
     * flag toggles on its own.
     */
    private boolean multipleChoice = false;
    private ArrayList<AppService> services;
    private AppCategory category;
    /**
     * The last service selected through setSelected, or bound while already selected. It is
     * updated only when multipleChoice is false.
     */
    private AppService selectedService;
    /**
     * Kept so that opening a new info dialog first dismisses one that is still showing.
     */
    private Dialog infoDialog;

    public ServiceAdapter(ArrayList<AppService> services, boolean multipleChoice, AppCategory category) {
        this.services = services;
        this.multipleChoice = multipleChoice;
        this.category = category;
    }

    /**
     * Whether there is a header depends only on category. A header shifts every service position
     * up by one.
     */
    private boolean hasHeader() {
        return category != null;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && hasHeader() ? HEADER : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    public BaseViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.services_header, parent, false);
            return new HeaderViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(hasHeader() ? R.layout.item_service : R.layout.item_service_details, parent, false);
        return new ServiceViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // With a header, position 0 binds the category and position 3 binds services index 2.
        // Without one, position n binds index n.
        Object item = position == 0 && hasHeader() ? category : services.get(position - (hasHeader() ? 1 : 0));
        //noinspection unchecked
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        // With a header and 3 services this gives 4. With a header and a null or empty list it
        // gives 1, so the header still shows.
        if (services == null || services.size() < 1) {
            return hasHeader() ? 1 : 0;
        } else {
            return hasHeader() ? services.size() + 1 : services.size();
        }
    }

    /**
     * Returns the flagged services in list order, and a new empty list when there are no services.
     */
    public ArrayList<AppService> getSelectedServices() {
        ArrayList<AppService> result = new ArrayList<>();
        if (services == null) {
            return result;
        }
        for (AppService service : services) {
            if (service.isSelected) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Redraws the row of the service recorded in selectedService. setSelected calls this before it
     * overwrites that field, so the row redrawn is the one that was selected before.
     */
    private void refreshSelection() {
        if (selectedService == null || services == null) {
            return;
        }
        // Searches from the end and stops at the last id match. Header example: a match at index 2
        // redraws adapter position 3.
        for (int p = services.size() - 1; p >= 0; p--) {
            AppService service = services.get(p);
            if (selectedService.getId().equals(service.getId())) {
                notifyItemChanged(hasHeader() ? p + 1 : p);
                break;
            }
        }
    }

    private void showServiceInfoDialog(Context context, String name, String desc,
                                       double price, int duration) {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        // A new dialog is built on every call, with no title bar and a transparent window so the
        // layout's own background shows.
        infoDialog = new Dialog(context);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        if (infoDialog.getWindow() != null) {
            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the dialog is built but never shown.
        if (inflater == null) {
            return;
        }
        View layout = inflater.inflate(R.layout.service_info_dialog, null);

        TextView tvName = layout.findViewById(R.id.tvServiceName);
        TextView tvDescription = layout.findViewById(R.id.tvServiceDesc);
        TextView tvTime = layout.findViewById(R.id.tvTime);
        TextView tvPrice = layout.findViewById(R.id.tvPrice);
        TextView tvPriceCoins = layout.findViewById(R.id.tvPriceCoins);
        ImageView ivCancel = layout.findViewById(R.id.ivCancel);
        LinearLayout llTimeAndPrice = layout.findViewById(R.id.llTimeAndPrice);
        ImageView ivShadow = layout.findViewById(R.id.ivShadow);

        tvName.setText(FontUtils.formatText(name));
        tvDescription.setText(FontUtils.formatText(desc));

        // A price of exactly 0.0 hides the whole time-and-price block, so duration is then not
        // shown either.
        if (price == 0.0) {
            llTimeAndPrice.setVisibility(View.GONE);
        } else {
            VisitUtils.showPrice(price, tvPrice, tvPriceCoins);
            setDurationText(duration, tvTime);
        }

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        TextStyleUtils.applyTint(ivCancel);

        infoDialog.setContentView(layout);

        infoDialog.show();
    }

    @SuppressLint("DefaultLocale")
    private static void setDurationText(Integer duration, TextView textView) {
        if (textView == null) {
            return;
        }

        // A null duration is shown as 0, so the text is always a number followed by a space.
        if (duration != null) {
            textView.setText(String.format("%d ", duration));
        } else {
            textView.setText(String.format("%d ", 0));
        }
    }



    //==============================================================================================
    // Holder classes

    abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(T item);
    }

    /**
     * Binds the category header: its name, its inactive icon, and a header image loaded after
     * layout.
     */
    class HeaderViewHolder extends BaseViewHolder<AppCategory> {
        private final ImageView headerImage;
        private final ImageView categoryIcon;
        private final View headerLabel;
        private final TextView categoryName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.ivHeader);
            categoryIcon = itemView.findViewById(R.id.ivCategory);
            headerLabel = itemView.findViewById(R.id.tvHeader);
            categoryName = itemView.findViewById(R.id.tvCatName);
        }

        @Override
        void bind(final AppCategory category) {
            // The label is hidden but still takes up space when there are no services to list.
            headerLabel.setVisibility(services == null || services.size() < 1 ? View.INVISIBLE : View.VISIBLE);
            categoryName.setText(category.getName());
            ViewTreeObserver viewTreeObserver = headerImage.getViewTreeObserver();
            // The header image load waits for the next layout pass. The listener removes itself
            // first, so each bind loads the image once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    VisitUtils.loadImage(category.getIconHeaderId(), headerImage, R.color.colorBlur);
                }
            });
            VisitUtils.loadImage(category.getIconInactiveId(), categoryIcon, R.drawable.ic_x);
        }
    }

    public class ServiceViewHolder extends BaseViewHolder<AppService> {

        private final LinearLayout itemLayout;
        private final ImageView questionIcon;
        private final TextView nameText;
        private final TextView timeText;
        private final TextView priceText;
        private final TextView priceCoinsText;
        private final TextView currencyText;
        private final LinearLayout discountLayout;
        private final TextView discountCoinsText;
        private final TextView discountPriceText;
        private final ImageView timeIcon;
        private final CheckBox checkBox;
        /**
         * The service last bound to this row. The click, checkbox and info listeners set in the
         * constructor all read it.
         */
        private AppService service;

        ServiceViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.llItem);
            questionIcon = itemView.findViewById(R.id.ivQuestion);
            timeIcon = itemView.findViewById(R.id.ivTime);
            nameText = itemView.findViewById(R.id.tvServiceName);
            timeText = itemView.findViewById(R.id.tvTime);
            priceText = itemView.findViewById(R.id.tvPrice);
            priceCoinsText = itemView.findViewById(R.id.tvPriceCoins);
            currencyText = itemView.findViewById(R.id.tvCurrency);
            checkBox = itemView.findViewById(R.id.cbService);
            discountCoinsText = itemView.findViewById(R.id.tvPriceCoinsDiscount);
            discountPriceText = itemView.findViewById(R.id.tvPriceDiscount);
            discountLayout = itemView.findViewById(R.id.llDiscountedPrice);

            // Tap handlers exist only when there is a header. Without one, rows cannot be
            // selected.
            if (hasHeader()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelected(!service.isSelected);
                    }
                });

                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The tag is true only inside updateSelectionView, so user toggles
                            // reach setSelected and changes made by code do not.
                            Boolean ignoreListener = (Boolean) checkBox.getTag();
                            if (ignoreListener == null || !ignoreListener) {
                                setSelected(isChecked);
                            }
                        }
                    });
                }
            }

            questionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog takes its Context from a view in this row.
                    showServiceInfoDialog(priceText.getContext(),
                            service.getName(),
                            service.getDescription(),
                            service.getPrice(),
                            service.getDuration());
                }
            });
            TextStyleUtils.applyTint(questionIcon);
        }

        /**
         * Sets the flag on this service first, then in single-choice mode clears a different,
         * earlier pick. Picking the same service again only rewrites its flag.
         */
        private void setSelected(boolean selected) {
            service.isSelected = selected;
            if (!multipleChoice) {
                if (selectedService != null && !selectedService.getId().equals(service.getId())) {
                    selectedService.isSelected = false;
                    // Redraws the earlier pick's row while selectedService still points to it, and
                    // only then is the field moved to this service.
                    refreshSelection();
                }
                selectedService = service;
            }
            updateSelectionView();
        }

        @Override
        void bind(AppService service) {
            this.service = service;
            // Without a header every bind clears the flag, so no row shows as selected.
            if (!hasHeader()) {
                service.isSelected = false;
            }
            nameText.setText(service.getName());
            setDurationText(service.getDuration(), timeText);
            VisitUtils.showPrice(service.getPrice(), priceText, priceCoinsText);
            // A discount price above zero strikes through the regular price and shows the
            // discounted one beside it.
            if (service.getDiscountPrice() > 0) {
                FontUtils.strikeThrough(priceText);
                FontUtils.strikeThrough(priceCoinsText);
                discountLayout.setVisibility(View.VISIBLE);
                VisitUtils.showPrice(service.getDiscountPrice(), discountPriceText, discountCoinsText);
            } else {
                // A recycled row may still carry the strike-through of a discounted service.
                priceText.setPaintFlags(priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                priceCoinsText.setPaintFlags(priceCoinsText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                discountLayout.setVisibility(View.GONE);
            }
            // A service that is already selected when bound becomes the recorded pick, so a later
            // pick can unflag it.
            if (service.isSelected && !multipleChoice) {
                selectedService = service;
            }
            updateSelectionView();
        }

        /**
         * Draws the selection state: a boxed background when selected, a transparent one
         * otherwise.
         */
        private void updateSelectionView() {
            // The tag suppresses the checked-change listener while the state is set programmatically
            if (checkBox != null) {
                checkBox.setTag(true);
                checkBox.setChecked(service.isSelected);
            }
            if (service.isSelected) {
                itemLayout.setBackgroundResource(R.drawable.box_no_border);
            } else {
                itemLayout.setBackgroundResource(R.color.transparent);
            }
            if (checkBox != null) {
                checkBox.setTag(false);
            }
        }
    }
}
