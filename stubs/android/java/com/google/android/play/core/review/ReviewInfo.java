// Stand-in for Play Core's com.google.android.play.core.review.ReviewInfo: what lets the review flow be shown.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
