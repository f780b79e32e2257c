/*
 * Fragment base that creates a UiStateHandler in onCreate, gives it the fragment view once that
 * view exists, and announces itself to a host activity implementing FragmentHost. onAttach runs
 * before onCreate, so the host is known by the time the view is created. onDetach hides any
 * progress UI and drops the host.
 */
package com.alnovo.android.base_library.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovo.android.base_library.config.AppConfig;

/**
 * Base fragment class. Registers itself with the host activity so the activity
 * can forward events to it.
 */
public class BaseFragment extends Fragment {

    private FragmentHost host;
    private UiStateHandler helper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new UiStateHandler(this, getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a FragmentHost throws ClassCastException, which is caught.
            // host then stays null and registration is skipped.
            host = (FragmentHost) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The helper was built without a root view, so snackbars depend on this call.
        helper.setRootView(v);
        if (host != null)
            host.onFragmentViewCreated(this);

        if (AppConfig.getInstance().getLogSink() != null)
            AppConfig.getInstance().getLogSink().logMessage(getClass().getName() + ".onViewCreated");

    }


    @Override
    public void onDetach() {
        helper.hideAll();
        host = null;
        super.onDetach();
    }

    public interface FragmentHost {

        void onFragmentViewCreated(BaseFragment fragment);
    }

    public UiStateHandler getHelper() {
        return helper;
    }

    public boolean handleEvent(Object evt) {
        return false;
    }
}
