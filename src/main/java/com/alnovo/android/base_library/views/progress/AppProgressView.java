/*
 * Inflates a layout holding two stacked images and loops a scale animation that shrinks one image
 * while growing the other, swapping their roles each cycle. Visibility drives the loop: becoming
 * visible starts it, any other visibility stops it, and detaching from the window stops it as
 * well. Each cycle builds a new AnimatorSet and stores it in animatorSet. That set's end listener
 * starts the next cycle, and stopAnimation cancels whichever set is currently stored.
 */
package com.alnovo.android.base_library.views.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.android.base_library.R;

public class AppProgressView extends FrameLayout {

    ImageView bottomView;
    ImageView topView;
    AnimatorSet animatorSet;
    /**
     * Milliseconds given to each of the four animators, which run together, so one swap takes 1000
     * ms.
     */
    int duration = 1000;

    public AppProgressView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public AppProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AppProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public AppProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Called from every constructor. It inflates R.layout.progress straight into this FrameLayout,
     * so the layout must contain viewBottom and viewTop for the two lookups to find anything.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress, this);
        bottomView = findViewById(R.id.viewBottom);
        topView = findViewById(R.id.viewTop);
    }

    private void updateAnimation(int visibility) {
        // Only VISIBLE restarts the loop. INVISIBLE and GONE both cancel it.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation(visibility);
    }

    /**
     * A view removed while visible gets no visibility change, so the loop is stopped here. It
     * starts again when the view is attached and visible.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    // Shrinks one view while growing the other, then repeats with the roles swapped until cancelled.
    private void animateSwap(final View hiddenView,
                             final View shownView) {

        ObjectAnimator shrinkX =
                ObjectAnimator.ofFloat(hiddenView, "scaleX", 1f, 0f);
        shrinkX.setDuration(duration);

        ObjectAnimator shrinkY =
                ObjectAnimator.ofFloat(hiddenView, "scaleY", 1f, 0f);
        shrinkY.setDuration(duration);

        ObjectAnimator growX =
                ObjectAnimator.ofFloat(shownView, "scaleX", 0f, 1f);
        growX.setDuration(duration);

        ObjectAnimator growY =
                ObjectAnimator.ofFloat(shownView, "scaleY", 0f, 1f);
        growY.setDuration(duration);

        // Cancels any running cycle before animatorSet is replaced; otherwise a second
        // startAnimation would leave the old set running and chaining on its own.
        stopAnimation();

        animatorSet = new AnimatorSet();

        animatorSet.playTogether(shrinkX, shrinkY, growX, growY);

        animatorSet.addListener(new Animator.AnimatorListener() {
            // Per-set flag. AnimatorSet.cancel() also reports onAnimationEnd, and this flag keeps
            // a cancelled cycle from starting another.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                //do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // The view that just reached full size is drawn on top; the other starts the
                    // next cycle at scale zero beneath it.
                    shownView.bringToFront();
                    // Arguments are reversed, so if bottom shrank while top grew, next top shrinks
                    // while bottom grows.
                    animateSwap(shownView, hiddenView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });
        animatorSet.start();
    }

    public void startAnimation(){
        // Explicit start values make both views jump to 1 and 0 whatever their current scale.
        animateSwap(bottomView, topView);
    }

    public void stopAnimation(){
        // Skips cancel when no cycle has run or the last set is no longer started.
        if(animatorSet != null && animatorSet.isStarted()){
            animatorSet.cancel();
        }
    }
}
