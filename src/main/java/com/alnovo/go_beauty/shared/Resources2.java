package com.alnovo.go_beauty.shared;

import com.alnovo.go_beauty.R;

/**
 * The app's resources as the shared code names them: each field is the app's R entry of the same
 * name.
 */
public class Resources2 {

    public static class Ids {
        public static final int btnGDPRUnderstand = R.id.btnGDPRUnderstand;
        public static final int btnOrder = R.id.btnOrder;
        public static final int ivAvatar = R.id.ivAvatar;
        public static final int ivAvatarBkg = R.id.ivAvatarBkg;
        public static final int ivCategory = R.id.ivCategory;
        public static final int ivFavourite = R.id.ivFavourite;
        public static final int ivStar1 = R.id.ivStar1;
        public static final int ivStar2 = R.id.ivStar2;
        public static final int ivStar3 = R.id.ivStar3;
        public static final int ivStar4 = R.id.ivStar4;
        public static final int ivStar5 = R.id.ivStar5;
        public static final int llRating = R.id.llRating;
        public static final int llStars = R.id.llStars;
        public static final int rvCategory = R.id.rvCategory;
        public static final int tvBiography = R.id.tvBiography;
        public static final int tvBiographyTitle = R.id.tvBiographyTitle;
        public static final int tvCategoryName = R.id.tvCategoryName;
        public static final int tvGDPRContent = R.id.tvGDPRContent;
        public static final int tvProducts = R.id.tvProducts;
        public static final int tvProductsTitle = R.id.tvProductsTitle;
        public static final int tvRating = R.id.tvRating;
        public static final int tvRatingOf = R.id.tvRatingOf;
        public static final int tvSpecialistFromDate = R.id.tvSpecialistFromDate;
        public static final int tvSpecialistName = R.id.tvSpecialistName;
    }

    public static class Layouts {
        public static final int dialog_gdpr = R.layout.dialog_gdpr;
        public static final int item_specialist_category = R.layout.item_specialist_category;
    }

    public static class Strings {
        public static final int btn_close = R.string.btn_close;
        public static final int specialists_details_format_year = R.string.specialists_details_format_year;
        public static final int specialists_rating_details = R.string.specialists_rating_details;
        public static final int specialists_rating_details_of = R.string.specialists_rating_details_of;
        public static final int status_accepted = R.string.status_accepted;
        public static final int status_canceled = R.string.status_canceled;
        public static final int status_completed = R.string.status_completed;
        public static final int status_declined = R.string.status_declined;
        public static final int status_expired = R.string.status_expired;
        public static final int status_fake = R.string.status_fake;
        public static final int status_pending = R.string.status_pending;
    }

    public static class Colors {
        public static final int colorAccepted = R.color.colorAccepted;
        public static final int colorBlur = R.color.colorBlur;
        public static final int colorCanceled = R.color.colorCanceled;
        public static final int colorCompleted = R.color.colorCompleted;
        public static final int colorPending = R.color.colorPending;
        public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    }

    public static class Drawables {
        public static final int favourite_added = R.drawable.favourite_added;
        public static final int favourite_empty = R.drawable.favourite_empty;
        public static final int ic_star_000 = R.drawable.ic_star_000;
        public static final int ic_star_010 = R.drawable.ic_star_010;
        public static final int ic_star_020 = R.drawable.ic_star_020;
        public static final int ic_star_030 = R.drawable.ic_star_030;
        public static final int ic_star_040 = R.drawable.ic_star_040;
        public static final int ic_star_050 = R.drawable.ic_star_050;
        public static final int ic_star_060 = R.drawable.ic_star_060;
        public static final int ic_star_070 = R.drawable.ic_star_070;
        public static final int ic_star_080 = R.drawable.ic_star_080;
        public static final int ic_star_090 = R.drawable.ic_star_090;
        public static final int ic_star_100 = R.drawable.ic_star_100;
    }
}
