// Stand-in for Play Core's com.google.android.play.core.review.ReviewManagerFactory. No Play Store runs here:
// the review request succeeds and the review flow completes at once without showing anything (as the Play
// Store does when it decides not to show the review).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new CompletedTask<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new CompletedTask<>(null);
            }
        };
    }
}
