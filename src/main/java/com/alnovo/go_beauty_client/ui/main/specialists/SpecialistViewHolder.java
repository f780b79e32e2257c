/*
 * Fills one list row from a ServiceProvider: avatar, name, rating text and a five-star bar. In the
 * default mode the favourite button is hidden and a tap on the details area reports the row's
 * provider. With showFavourite set, the favourite button is shown and is the click target set up
 * here instead. A click reports whichever provider the last bind set, so a recycled holder reports
 * its current row.
 */
package com.alnovo.go_beauty_client.ui.main.specialists;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.views.GaleenCustomShapedImageView;
import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.views.StarRatingView;

public class SpecialistViewHolder extends RecyclerView.ViewHolder {

    private OnSpecialistClickListener listener;
    /**
     * The provider from the latest bind, read when a click happens. It is null until bind runs, or
     * when bind received null.
     */
    private ServiceProvider provider;
    private StarRatingView ratingView;
    private final GaleenCustomShapedImageView avatarView;
    private final FontTextView ratingText;
    private final FontTextView nameView;
    private final ImageView favouriteButton;
    /**
     * Fixed at construction. It decides both the click target and whether bind sets the favourite
     * icon.
     */
    private boolean showFavourite;

    public SpecialistViewHolder(@NonNull View view, OnSpecialistClickListener listener) {
        // Default row: no favourite button, and the click goes to the details area.
        this(view, listener, false);
    }

    public SpecialistViewHolder(@NonNull View itemView, OnSpecialistClickListener listener, boolean showFavourite) {
        this(itemView, listener, showFavourite, false);
    }

    public SpecialistViewHolder(@NonNull View view, OnSpecialistClickListener listener,
                                boolean showFavourite, boolean showStarsOnClick) {
        super(view);
        this.showFavourite = showFavourite;
        this.listener = listener;
        // The stars are the five ImageViews ivStar1 to ivStar5 inside llStars, in that order.
        ratingView = new StarRatingView(view.findViewById(R.id.llStars),
                new ImageView[]{view.findViewById(R.id.ivStar1), view.findViewById(R.id.ivStar2),
                view.findViewById(R.id.ivStar3), view.findViewById(R.id.ivStar4),
                view.findViewById(R.id.ivStar5)});
        avatarView = view.findViewById(R.id.ivAvatar);
        nameView = view.findViewById(R.id.tvName);
        ratingText = view.findViewById(R.id.tvRating);
        favouriteButton = view.findViewById(R.id.ivFavourite);

        // Exactly one click target is set up: the favourite button in favourite mode, otherwise
        // the details area.
        if (showFavourite) {
            setupFavouriteButton();
        } else {
            favouriteButton.setVisibility(View.GONE);
            view.findViewById(R.id.llSpecialistDetails).setOnClickListener(itemClickListener);
        }

    }

    private void setupFavouriteButton() {
        favouriteButton.setVisibility(View.VISIBLE);
        favouriteButton.setOnClickListener(itemClickListener);
    }

    public void bind(ServiceProvider provider) {
        this.provider = provider;
        // With a null provider, the row's views are left as they were.
        if (this.provider != null) {
            // Passes the default avatar drawable as the fallback image.
            ImageVisitHelper.loadImage(provider.getProfilePictureId(), avatarView, R.drawable.ic_default_avatar);
            nameView.setText(this.provider.getName());
            // The string resource is filled with the rating and then the count; for example, a
            // provider rated 4.5 by 12 people gives 4.5 and 12.
            ratingText.setText(ratingText.getContext().getString(R.string.specialists_rating, this.provider.getRating(), this.provider.getRatingCount()));
            ratingView.setRating(provider.getRating(), provider.getRatingCount());
            if (showFavourite) {
                // The icon shows the state at bind time and changes only when the row is bound
                // again.
                if (provider.isFavorite()) {
                    favouriteButton.setImageResource(R.drawable.favourite_added);
                } else {
                    favouriteButton.setImageResource(R.drawable.favourite_empty);
                }
            }
        }
    }


    /**
     * One listener instance serves whichever view is the click target.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSpecialistClick(provider);
            }
        }
    };

    public interface OnSpecialistClickListener {
        void onSpecialistClick(ServiceProvider serviceProvider);
    }
}
