/*
 * Draws a rating onto a row of ImageViews passed in by the caller; the class creates no views
 * itself. setRating first shows or hides the container, then marks each star full or empty from
 * the integer part of the rating. It then replaces the star just after the last full one with a
 * partial image picked from the first decimal digit (getTenths). The array length sets how many
 * stars there are, and its order sets which star is filled first.
 */
package com.alnovo.go_beauty.shared.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnovo.go_beauty.shared.R;

public class StarRatingView {

    /**
     * Index 0 is filled first; every element must be non-null because setRating writes to all of
     * them.
     */
    private ImageView[] stars;
    private LinearLayout container;

    public StarRatingView(LinearLayout container, ImageView[] stars) {
        this.container = container;
        this.stars = stars;
    }

    public void setRating(double rating, int reviewsCount) {

        // Only an exact 0 for both values hides the row, so a 0.0 rating with 3 reviews stays
        // visible with every star empty; the stars are updated either way.
        if (rating == 0 && reviewsCount == 0) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }

        // The cast truncates, so 3.7 gives full = 3 and getTenths gives 7.
        int full = (int) rating;
        int tenths = getTenths(rating);

        // set full stars
        for (int i = 0; i < stars.length; i++) {
            // Every star is reset here, so leftovers from an earlier call never remain.
            if (i < full) {
                stars[i].setImageResource(R.drawable.ic_star_100);
            } else {
                stars[i].setImageResource(R.drawable.ic_star_000);
            }
        }

        // set partial star
        if (full < stars.length) {
            // The enclosing guard keeps stars[full] in range once the rating reaches the star
            // count. For example, 5.0 with five stars has full = 5 and skips this step. For 3.7
            // with five stars, stars 0–2 are full, star 3 shows the 7-tenths image and star 4
            // stays empty. A tenths value of 0 matches no case and leaves that star empty.
            switch (tenths) {
                case 1:
                    stars[full].setImageResource(R.drawable.ic_star_010);
                    break;
                case 2:
                    stars[full].setImageResource(R.drawable.ic_star_020);
                    break;
                case 3:
                    stars[full].setImageResource(R.drawable.ic_star_030);
                    break;
                case 4:
                    stars[full].setImageResource(R.drawable.ic_star_040);
                    break;
                case 5:
                    stars[full].setImageResource(R.drawable.ic_star_050);
                    break;
                case 6:
                    stars[full].setImageResource(R.drawable.ic_star_060);
                    break;
                case 7:
                    stars[full].setImageResource(R.drawable.ic_star_070);
                    break;
                case 8:
                    stars[full].setImageResource(R.drawable.ic_star_080);
                    break;
                case 9:
                    stars[full].setImageResource(R.drawable.ic_star_090);
                    break;
            }
        }
    }

    /**
     * Returns the first decimal digit of the rating (tenths)
     *
     * @param rating If double is 2.4, returns 4,
     *               If double is 2.48, returns 4
     */
    int getTenths(double rating) {
        // noinspection ConstantConditions
        return ((int) (rating * 10)) - (((int) rating) * 10);
    }
}
