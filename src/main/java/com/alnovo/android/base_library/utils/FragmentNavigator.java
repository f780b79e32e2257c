package com.alnovo.android.base_library.utils;

import android.app.Activity;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnovo.android.base_library.ui.BaseActivity;

/**
 * An element that controls the fragment handling. Arbitrary fragments can be shown, add to the stack
 * (or not), to replace the other or to remove in the chosen container. Stack can also be cleared to the root.
 */
public class FragmentNavigator {
    /**
     * Entry point. Transactions go through the activity's support fragment manager.
     */
    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private Fragment parentFragment;
        /**
         * Stays 0 until setContainerId is called, so callers must set it before showing.
         */
        private int containerId;

        /**
         * Defaults: transactions join the back stack, and 0 for each animation means none.
         */
        private boolean addToBackStack = true;
        private int enterAnim = 0;
        private int exitAnim = 0;
        private int popEnterAnim = 0;
        private int popExitAnim = 0;
        private boolean allowOptimization = false;

        private FragmentActivity activity;

        /**
         * Constructor. Receives activity to which the fragment(s) will be added.
         *
         * @param activity activity to which the sub-fragment should be added.
         */
        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Specify the container to use.
         *
         * @param containerId resource identifier of the container where fragment should be added.
         * @return builder for more instructions.
         */
        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * Specify if fragment transaction must be added to the fragment backstack.
         *
         * @param addToBackStack if transaction should be added to the fragment backstack
         * @return builder for more instructions
         */
        public Builder setAddToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        /**
         * Specify animations that will be executed while fragment is changing.
         *
         * @param enterAnim    enter animation
         * @param exitAnim     exit animation
         * @param popEnterAnim pop enter animation
         * @param popExitAnim  pop exit animation
         * @return builder for more instructions
         */
        public Builder setCustomAnimations(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
            return this;
        }

        /**
         * Execute fragment transaction.
         *
         * @param fragment - fragment that will be used in transition
         * @param tag      - tag of the fragment, also used as the backstack name
         */
        public void show(Fragment fragment, String tag) {
            showWithSharedElement(fragment, tag, null);
        }

        public void showWithSharedElement(Fragment fragment, String tag, ImageView sharedElement) {
            // Skipped when the host is not resumed or is finishing. Committing after the state is
            // saved would throw IllegalStateException.
            if (isUnavailable()) {
                return;
            }

            FragmentTransaction transaction = getManager().beginTransaction();

            // A shared element transition replaces the custom animations; both are never applied
            // together.
            if (sharedElement != null) {
                transaction.addSharedElement(sharedElement, ViewCompat.getTransitionName(sharedElement));
            } else {
                transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            }

            // replace removes whatever fragments are currently in the container.
            transaction.replace(containerId, fragment, tag);

            if (addToBackStack) {
                // The tag also becomes the back stack entry name, so popping by that name returns
                // here.
                transaction.addToBackStack(tag);
            }

            // false keeps this transaction's operations in their given order.
            transaction.setAllowOptimization(allowOptimization);
            // commit is asynchronous, so the fragment is not attached yet when this returns.
            transaction.commit();
        }

        /**
         * Execute fragment transaction.
         *
         * @param fragment fragment that will be used in transition
         */
        public void show(Fragment fragment) {
            // Every instance of the same class gets the same tag and back stack name.
            String tag = fragment.getClass().getSimpleName();

            show(fragment, tag);
        }

        public void popBackStack() {
            if (isUnavailable()) {
                return;
            }

            FragmentManager manager = getManager();

            // Pops only the top entry, asynchronously.
            manager.popBackStack();
        }

        public void remove(Fragment fragment) {
            if (isUnavailable()) {
                return;
            }

            FragmentManager manager = getManager();

            manager.beginTransaction().remove(fragment).commit();
        }

        private FragmentManager getManager() {
            // The activity takes precedence whenever it is set.
            return activity != null ? activity.getSupportFragmentManager() : parentFragment.getChildFragmentManager();
        }

        /**
         * Pops all the entries from the backstack, including the first one.
         *
         * @return builder with popped backstack
         */
        public Builder popToRoot() {
            FragmentManager manager = getManager();

            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
                // Popping the first entry inclusively empties the stack. For example, 3 entries
                // become 0, leaving only fragments added without the back stack.
                manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            return this;
        }

        private boolean isUnavailable() {
            Activity host = activity;
            if (activity == null && parentFragment != null) {
                host = parentFragment.getActivity();
            }

            // A BaseActivity host counts as available only while resumed. Any other host only
            // needs to be non-null and not finishing.
            if (host instanceof BaseActivity) {
                return !((BaseActivity) host).isActivityResumed();
            }

            return host == null || host.isFinishing();
        }
    }
}
