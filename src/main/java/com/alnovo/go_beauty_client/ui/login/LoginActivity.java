/*
 * Runs the entry flow: an optional version check, then automatic login with saved credentials,
 * otherwise the language or login screen, and finally hand-off to the main screen. It hosts the
 * login-stage fragments in the activity_login container and implements their listener interfaces,
 * turning fragment callbacks into LoginViewModel calls or fragment transactions. Outcomes return
 * through three LiveData streams observed in initViews: a login error reopens the login form, a
 * success opens the discount offer or the main screen, and a completed reset shows the
 * password-changed screen. Leaving for the main screen initialises FlutterHelper and finishes this
 * activity.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.android.base_library.ui.versions.VersionsActivity;
import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.android.base_library.utils.versions.VersionsUtil;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.BaseActivity;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.alnovo.go_beauty_client.ui.main.MainActivity;
import com.alnovo.go_beauty_client.utils.LocaleHelper;

import java.util.Locale;

public class LoginActivity extends BaseActivity<LoginViewModel> implements VersionsActivity.VersionsListener, DiscountFragment.DiscountListener,
        ForgotPasswordFragment.ForgotPasswordListener, LanguageFragment.LanguageListener, LoginFragment.LoginListener, PasswordChangedFragment.PasswordChangedListener,
        RegisterFragment.RegisterListener, BaseToolbarFragment.LiveCycle, BaseToolbarFragment.ToolbarListener {

    /**
     * Container id for every fragment transaction; it is the same view that rootLayout holds.
     */
    int rootViewId = R.id.activity_login;
    CoordinatorLayout rootLayout;
    CountDownTimer countdownTimer;
    ImageView splashImage;
    private VersionsUtil.Callback callback;
    /**
     * Set by markPendingResume and consumed by the next onResume, which then retries automatic
     * login once.
     */
    private boolean pendingResume = false;

    /**
     * loggedOut is stored as the LOGOUT extra; when true the version check is skipped and, without
     * saved credentials, the login form is shown instead of language selection.
     */
    public static void start(@NonNull Context context, boolean loggedOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LOGOUT", loggedOut);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();

        // Without the LOGOUT extra, automatic login waits for the version check callback; with it,
        // autoLogin runs right away.
        if (!getIntent().getBooleanExtra("LOGOUT", false)) {
            callback = new VersionsUtil.Callback() {
                @Override
                public void onEnd(int resultCode) {
                    // any result other than a forced or an optional update continues with the automatic login
                    if (resultCode != VersionsUtil.RESULT_FORCED_UPDATE && resultCode != VersionsUtil.RESULT_OPTIONAL_UPDATE) {
                        autoLogin();
                    }
                }
            };

            VersionsUtil versionsUtil = new VersionsUtil();

            // The check uses the view model's callbacks and a request marked setCached(false) and
            // setSilent(true); its result code decides in onEnd whether autoLogin follows.
            versionsUtil.checkVersions(this, viewModel.getCallbacks(),
                    new ApiRequest(7, System.getProperty("backend.url", "https://backend.example/") + "versions/ANDROID_CLIENT", null).setCached(false).setSilent(true),
                    ApiCallback.DIALOG_PROGRESS, 17, callback);

        } else {
            autoLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when dispatchToFragment(null) reports false.
        if (!dispatchToFragment(null))
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Any posted value, whether true, false or null, brings back the login form.
        viewModel.getLoginErrorData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onValueChanged(aBoolean);
            }

            public void onValueChanged(@Nullable Boolean value) {
                showLoginFragment();
            }
        });
        viewModel.getLoginSuccessData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onValueChanged(aBoolean);
            }

            public void onValueChanged(@Nullable Boolean value) {
                // true comes from registration and leads to the discount offer; false comes from
                // login and opens the main screen directly, not as just registered.
                if (value != null) {
                    if (value) {
                        showDiscountFragment();
                    } else {
                        openMain(value);
                    }
                }
            }
        });
        viewModel.getForgotPasswordData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onValueChanged(aBoolean);
            }

            public void onValueChanged(@Nullable Boolean value) {
                // Only true continues to the password-changed screen; other values are ignored.
                if (value != null && value)
                    showPasswordChangedFragment();
            }
        });
    }

    @Override
    @NonNull
    protected Class getViewModelClass() {
        return LoginViewModel.class;
    }

    @Override
    public void onLanguageChanged() {
        // The selected language code is wrapped in a Locale, for example "en" gives new
        // Locale("en"), and handed to LocaleHelper together with the "LOGOUT" key.
        LocaleHelper.changeLocale(this, new Locale(AppSettings.getSelectedLanguage()), "LOGOUT");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingResume) {
            // The flag is cleared before autoLogin runs, so one markPendingResume leads to exactly
            // one retry.
            pendingResume = false;
            autoLogin();
        }
    }

    private void autoLogin() {
        // credentials[0] and [1] are passed to onLogin as email and password, and a null first
        // entry means nothing is saved; the login outcome then arrives through the LiveData
        // observers.
        String credentials[] = viewModel.getModel().getCredentials();
        if (credentials[0] != null) {
            onLogin(credentials[0], credentials[1]);
        } else if (getIntent().getBooleanExtra("LOGOUT", false)) {
            // logged out: show the login screen
            rootLayout.removeView(splashImage);
            showLoginFragment();
        } else {
            // no saved credentials: remove the splash and show language selection
            rootLayout.removeView(splashImage);
            showLanguageFragment();
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.activity_login);
        splashImage = findViewById(R.id.ivSplash);
    }

    public void showLanguageFragment() {
        beginTransaction()
                .setAddToBackStack(false)
                .show(LanguageFragment.newInstance(false));
    }

    public FragmentNavigator.Builder beginTransaction() {
        return FragmentNavigator.with(this).setContainerId(rootViewId);
    }

    public void showLoginFragment() {
        // fragment is inherited state; when the login form is already current nothing happens, so
        // repeated errors do not stack copies of it.
        if (fragment!=null && fragment instanceof  LoginFragment)
            return;
        beginTransaction().popToRoot().setAddToBackStack(false)
                .show(new LoginFragment());
    }

    public void showDiscountFragment() {
        // Clears back to the root before showing the offer, always with 20 percent, and records on
        // the model that the offer was shown.
        beginTransaction().popToRoot().setAddToBackStack(false)
                .show(DiscountFragment.newInstance(20));
        viewModel.getModel().setDiscountShown(true);
    }

    public void openMain(boolean justRegistered) {
        // A missing stored language falls back to "bg" for FlutterHelper, and the session id from
        // StorageManager is passed along with it.
        String lang = AppPreferences.getLanguage();
        FlutterHelper.init(this, true,
                lang != null ? lang : "bg", false,
                FlutterHelper.environmentToId("production"),
                "https://backend.example/",
                StorageManager.getSessionId());

        // The PUSH extra received by this activity is forwarded unchanged, and finish removes the
        // login screen from the task.
        MainActivity.start(this, justRegistered, getIntent().getParcelableExtra("PUSH"));
        finish();
    }

    @Override
    public void onRegisterRequested(CardInfo user) {
        // A successful registration posts true to loginSuccessData, which the observer in
        // initViews turns into the discount offer.
        viewModel.register(user);
    }

    @Override
    public void onLogin(String email, String password) {
        viewModel.login(email, password);
    }

    @Override
    public void onRegister() {
        // Registration and password reset are added to the back stack, so back returns to the
        // login form.
        beginTransaction()
                .setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out)
                .setAddToBackStack(true)
                .show(new RegisterFragment());
    }

    @Override
    public void onForgotPassword() {
        beginTransaction()
                .setAddToBackStack(true)
                .show(new ForgotPasswordFragment());
    }

    @Override
    public void onSubmitEmail(String email) {
        // The reset result comes back through getForgotPasswordData, which is observed in
        // initViews.
        viewModel.forgotPassword(email);
    }

    private void showPasswordChangedFragment() {
        beginTransaction()
                .setAddToBackStack(true)
                .show(new PasswordChangedFragment());
    }

    @Override
    public void onBackClicked() {
        showLoginFragment();
    }

    @Override
    public void onDiscountAction() {
        // Both ways out of the discount offer end here, always as just registered.
        openMain(true);
    }

    @Override
    public void retryAutoLogin() {
        autoLogin();
    }

    @Override
    public void markPendingResume() {
        pendingResume = true;
    }

    @Override
    public void setToolbar(int leftIcon, int centerType, int centerParam, int rightIcon, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {

    }

    @Override
    public void onViewReady(BaseToolbarFragment fragment) {

    }
}
