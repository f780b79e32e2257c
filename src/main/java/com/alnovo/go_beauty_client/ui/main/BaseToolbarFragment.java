/*
 * Lets fragments set the host activity's toolbar and report when their view is ready. On attach,
 * the host must implement both ToolbarListener and LiveCycle, or attaching fails with a
 * RuntimeException. Both references are cleared on detach. Each show method pushes one toolbar
 * layout through setToolbar and does nothing while detached.
 */
package com.alnovo.go_beauty_client.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.DataViewModelFragment;
import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.api.ApiService;

public abstract class BaseToolbarFragment<T extends DataViewModel<ApiService>> extends DataViewModelFragment<ApiService, T> {
    public ToolbarListener toolbarListener;
    public LiveCycle liveCycle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both checks throw, so a fragment that attached successfully always has both references
        // set.
        if (context instanceof ToolbarListener) {
            toolbarListener = (ToolbarListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnToolbarListener");
        }
        if (context instanceof LiveCycle) {
            liveCycle = (LiveCycle) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BaseToolbarFragmentWithViewModel.LiveCycle");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's own onViewCreated, so the host is told only once that setup has
        // finished.
        if (liveCycle != null) {
            liveCycle.onViewReady(this);
        }
    }

    @Override
    public void onDetach() {
        // Cleared after super.onDetach. The show methods check for null, so toolbar calls made
        // after detach are ignored.
        super.onDetach();
        toolbarListener = null;
        liveCycle = null;
    }

    @Override
    public boolean handleEvent(Object event) {
        return super.handleEvent(event);
    }

    public void showBackButton() {
        if (toolbarListener != null) {
            // Back icon on the left, centre type 1 with the logo, and 0 for the right icon. The
            // left click pops the activity's fragment back stack.
            toolbarListener.setToolbar(R.drawable.btn_back, 1, R.drawable.logo,
                    0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getActivity() is read when the click happens, not when the listener
                            // is built.
                            FragmentNavigator.with(getActivity()).popBackStack();
                        }
                    }, null);
        }
    }

    /**
     * Same layout as showBackButton, but the caller decides what the back icon does.
     */
    public void showCustomBackButton(View.OnClickListener listener) {
        if (toolbarListener != null) {
            toolbarListener.setToolbar(R.drawable.btn_back, 1, R.drawable.logo,
                    0, listener, null);
        }
    }

    public void showLogo() {
        if (toolbarListener != null) {
            // Passes 0 for the left icon with no listener, the same way the right slot is left
            // empty elsewhere.
            toolbarListener.setToolbar(0, 1, R.drawable.logo,
                    0, null, null);
        }
    }

    public interface ToolbarListener {
        /**
         * Icons are drawable resource ids, and the callers here pass 0 for a slot that should have
         * no icon. centerType tells how centerParam is read; every caller here passes type 1 with
         * a drawable id.
         */
        void setToolbar(int leftIcon, int centerType, int centerParam,
                                int rightIcon, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener);
    }

    public interface LiveCycle {
        /**
         * Called from onViewCreated with the fragment whose view now exists.
         */
        void onViewReady(BaseToolbarFragment fragment);
    }
}
