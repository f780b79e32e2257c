/*
 * Abstract activity that gets its DataViewModel from the class the subclass names, binds it to a
 * UiStateHandler rooted at the content view, and then lets the subclass build its views. It tracks
 * started and resumed flags through the lifecycle. It also keeps the last fragment that reported a
 * created view, so events can be forwarded to it.
 */
package com.alnovo.android.base_library.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.utils.LogSink;

/**
 * Base activity class. Handles the behavior of a progress dialog that can be used to
 * show loading when making a service call.
 */
public abstract class BaseActivity<T extends DataViewModel> extends AppCompatActivity
        implements BaseFragment.FragmentHost {

    public T viewModel;
    public BaseFragment fragment;

    protected boolean started, resumed = false;
    private UiStateHandler helper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resumed is already true after onCreate, so isActivityResumed reports true from creation
        // until the first onPause.
        resumed = true;
        helper = new UiStateHandler(this, findViewById(android.R.id.content), this);
        // The helper must exist before the model is bound, and binding happens before initViews,
        // so the observers are in place when subclass views are built.
        viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        helper.bindViewModel(viewModel);

        initViews();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Logs the class name, an onCreate marker, and whether state was restored, but only when
        // AppConfig has a log sink.
        LogSink logSink = AppConfig.getInstance().getLogSink();
        if (logSink != null) {
            logSink.logWarning(getClass().getName());
            logSink.logMessage(getClass().getSimpleName() + ".onCreate");
            logSink.logTaggedWarning("savedInstanceState",
                   savedInstanceState == null ? "null" : "not null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // Each new fragment view replaces the previous reference, and the reference is not cleared
        // when a fragment goes away.
        this.fragment = fragment;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog and resets the loading indicator before the activity is
        // torn down.
        helper.hideAll();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract void initViews();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @NonNull
    protected abstract Class<T> getViewModelClass();

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public boolean dispatchToFragment(Object evt) {
        // Returns false when no fragment has registered; BaseFragment.handleEvent returns false
        // unless it is overridden.
        return fragment != null && fragment.handleEvent(evt);
    }
}
