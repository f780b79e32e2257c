/*
 * Fills a specialist detail screen from one ServiceProvider. The constructor only stores the
 * provider, context, order listener and favourite-visibility flag. bindViews must then be called
 * once with the inflated root to look up every view, build the five-star rating widget and fill
 * the screen, and filling is skipped when the provider is null. Categories appear in a vertical
 * list whose order clicks reach the listener together with the provider. The favourite button is
 * exposed so the caller can wire its clicks and update its icon through setFavourite.
 */
package com.alnovo.go_beauty.shared.specialist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.StringUtils;
import com.alnovo.android.base_library.views.GaleenCustomShapedImageView;
import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.shared.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.views.StarRatingView;
import com.alnovo.go_beauty.shared.views.TargetImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SpecialistDetailBinder {

    public interface CategoryOrderListener {
        void onCategoryOrdered(AppCategory category, ServiceProvider specialist);
    }

    private Context context;
    private CategoryOrderListener listener;
    private StarRatingView ratingStars;
    private ServiceProvider provider;
    private LinearLayout ratingLayout;
    private TargetImageView avatarBackground;
    private GaleenCustomShapedImageView avatarImage;
    private FontTextView nameText;
    private FontTextView ratingText;
    private FontTextView ratingOfText;
    private FontTextView productsText;
    private FontTextView biographyText;
    private FontTextView productsTitle;
    private FontTextView biographyTitle;
    private FontTextView fromDateText;
    private RecyclerView categoriesList;
    private ImageView favouriteButton;
    /**
     * When this is false, bindViews hides the favourite button, though setFavourite still updates
     * its image.
     */
    private boolean favouriteVisible;

    public SpecialistDetailBinder(ServiceProvider provider,
                                  Context context,
                                  CategoryOrderListener listener,
                                  boolean favouriteVisible){
        this.provider = provider;
        this.context = context;
        this.listener = listener;
        this.favouriteVisible = favouriteVisible;
    }

    /**
     * The views found here are used later without null checks, so a missing id fails once bindData
     * reaches that view. bindData runs last because it needs these fields assigned.
     */
    public void bindViews(View root){
        ratingLayout = root.findViewById(R.id.llRating);
        favouriteButton = root.findViewById(R.id.ivFavourite);
        avatarBackground = root.findViewById(R.id.ivAvatarBkg);
        avatarImage = root.findViewById(R.id.ivAvatar);
        nameText = root.findViewById(R.id.tvSpecialistName);
        ratingText = root.findViewById(R.id.tvRating);
        ratingOfText = root.findViewById(R.id.tvRatingOf);
        productsText = root.findViewById(R.id.tvProducts);
        biographyText = root.findViewById(R.id.tvBiography);
        productsTitle = root.findViewById(R.id.tvProductsTitle);
        biographyTitle = root.findViewById(R.id.tvBiographyTitle);
        fromDateText = root.findViewById(R.id.tvSpecialistFromDate);
        categoriesList = root.findViewById(R.id.rvCategory);

        ratingStars = new StarRatingView(root.findViewById(R.id.llStars),
                new ImageView[]{
                        root.findViewById(R.id.ivStar1),
                        root.findViewById(R.id.ivStar2),
                        root.findViewById(R.id.ivStar3),
                        root.findViewById(R.id.ivStar4),
                        root.findViewById(R.id.ivStar5),
                        });

        if(!favouriteVisible){
            favouriteButton.setVisibility(View.GONE);
        }

        bindData();
    }

    /**
     * Valid only after bindViews, which assigns favouriteButton; before that the field is null.
     */
    public void setFavourite(boolean isFavourite){
        if(isFavourite){
            favouriteButton.setImageResource(R.drawable.favourite_added);
        } else {
            favouriteButton.setImageResource(R.drawable.favourite_empty);
        }
    }

    public ImageView getFavouriteButton(){
        return favouriteButton;
    }

    private void bindData(){
        if(provider != null){

            loadAvatar();

            nameText.setText(provider.getName());

            // The rating block is hidden only when both the rating and the count are 0. For
            // example, a rating of 0 with 2 ratings is still shown, and both strings are formatted
            // with those values.
            if ((provider.getRating() == 0) && (provider.getRatingCount() == 0)) {
                ratingLayout.setVisibility(View.GONE);
            } else {
                ratingLayout.setVisibility(View.VISIBLE);
                String rating = context.getString(R.string.specialists_rating_details, provider.getRating());
                String ratingOf = context.getString(R.string.specialists_rating_details_of, provider.getRatingCount());
                ratingText.setText(rating);
                ratingOfText.setText(ratingOf);
            }

            // Empty text hides both the value and its section title, so no heading is left without
            // content.
            if(!StringUtils.isEmpty(provider.getProfessionalProducts())){
                productsText.setText(provider.getProfessionalProducts());
            } else {
                productsText.setVisibility(View.GONE);
                productsTitle.setVisibility(View.GONE);
            }

            if(!StringUtils.isEmpty(provider.getBiography())) {
                biographyText.setText(provider.getBiography());
            } else {
                biographyText.setVisibility(View.GONE);
                biographyTitle.setVisibility(View.GONE);
            }

            // The star widget gets both values whether or not the rating block above was hidden.
            ratingStars.setRating(provider.getRating(), provider.getRatingCount());

            // The date is formatted as a two-digit day, a two-digit month and a four-digit year in
            // the device locale. With no creation date, the text view keeps the text from its
            // layout.
            if (provider.getCreatedAt() != null) {
                String specialistFromDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(provider.getCreatedAt());
                String fromDate = context.getString(R.string.specialists_details_format_year, specialistFromDate);
                fromDateText.setText(fromDate);
            }

            setFavourite(provider.isFavorite());

            if (provider.getCategories() != null) {
                bindCategories(provider.getCategories());
            }
        }
    }

    /**
     * The background target is configured with blur, file name, the "avatar" directory and a
     * callback before the load starts, so the callback is in place when the image arrives. The
     * callback copies each non-null bitmap into the foreground avatar view.
     */
    private void loadAvatar(){
        avatarBackground.setBlurImage(true);
        avatarBackground.setFileName(provider.getProfilePictureId());
        avatarBackground.setDir("avatar");
        avatarBackground.setCallback(new TargetImageView.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                AppLog.info("avatar loaded : " + ((bitmap == null) ? "null" : "not null"));
                if(bitmap != null){
                    avatarImage.setImageBitmap(bitmap);
                }
            }
        });

        // The profile picture id serves both as the file name set above and as the image to load,
        // with the same "avatar" directory.
        ImageVisitHelper.loadImageIntoTarget(context, provider.getProfilePictureId(), avatarBackground, "avatar", R.color.colorPrimaryDark);
    }

    /**
     * A new adapter is built on each call. Clicks pass the chosen category and this binder's
     * provider to the order listener when one is set, and the list uses a vertical
     * LinearLayoutManager.
     */
    private void bindCategories(@Nullable ArrayList<AppCategory> categories){
        SpecialistCategoryAdapter adapter = new SpecialistCategoryAdapter(categories, new SpecialistCategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(AppCategory category) {
                if(listener != null){
                    listener.onCategoryOrdered(category, provider);
                }
            }
        });
        categoriesList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        categoriesList.setLayoutManager(layoutManager);
    }
}
