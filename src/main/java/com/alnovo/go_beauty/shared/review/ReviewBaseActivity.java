/*
 * Base activity that counts app openings and may show a rating prompt through the Play in-app
 * review API. Each onCreate increments the stored count and then requests review info
 * asynchronously. When that request succeeds, the prompt is launched only if the count has reached
 * three and the preferences still allow a rating. Launching marks the rating as shown at once,
 * before the flow reports its result, and that result is only logged.
 */
package com.alnovo.go_beauty.shared.review;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.ui.BaseActivity;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public abstract class ReviewBaseActivity<T extends DataViewModel> extends BaseActivity<T> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is incremented before the request, so the check below sees this opening. For
        // example, the third onCreate raises the count from 2 to 3 and qualifies.
        AppPreferences.incrementOpeningCount();
        requestReviewFlow();
    }

    private void requestReviewFlow(){
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewRequestComplete(manager, task));
    }

    private void onReviewRequestComplete(ReviewManager manager, Task<ReviewInfo> task){
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            int openCount = AppPreferences.getOpeningCount();
            // The review is only offered once the app has been opened at least three times
            if ((openCount >= 3) && AppPreferences.shouldShowRating()) {
                launchReviewFlow(reviewInfo, manager);
            }
        }
    }

    private void launchReviewFlow(ReviewInfo reviewInfo, ReviewManager manager){
        // With a null ReviewInfo nothing is launched, and the rating is not marked as shown.
        if (reviewInfo != null) {
            final Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            AppPreferences.markRatingShown();
            flow.addOnCompleteListener(ReviewBaseActivity::onReviewFlowComplete);
            flow.addOnFailureListener(ReviewBaseActivity::onReviewFlowFailed);
        }
    }

    private static void onReviewFlowComplete(Task<Void> result){
        AppLog.info("In-App Review", "Completed to launch review flow");
    }

    private static void onReviewFlowFailed(Exception exception){
        AppLog.info("In-App Review", "Failed to launch review flow");
    }
}
