/*
 * Holds the login-screen actions and their results. login, register and forgotPassword each wrap
 * the request in a task built with this view model's callbacks and DIALOG_PROGRESS, then pass it
 * with the inputs to the model. The tasks store the session, save credentials on success and post
 * outcomes to three lazily created LiveData fields that LoginActivity observes.
 */
package com.alnovo.go_beauty_client.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;

public class LoginViewModel extends DataViewModel<ApiService> {

    /**
     * Created lazily by the getters; the tasks post only when a field exists, so a result that
     * arrives before any getter call is dropped.
     */
    private MutableLiveData<Boolean> loginErrorData;
    private MutableLiveData<Boolean> loginSuccessData;
    private MutableLiveData<Boolean> forgotPasswordData;

    public LiveData<Boolean> getLoginErrorData() {
        if (loginErrorData == null) {
            loginErrorData = new MutableLiveData<>();
        }
        return loginErrorData;
    }

    public LiveData<Boolean> getLoginSuccessData() {
        if (loginSuccessData == null) {
            loginSuccessData = new MutableLiveData<>();
        }
        return loginSuccessData;
    }

    public LiveData<Boolean> getForgotPasswordData() {
        if (forgotPasswordData == null) {
            forgotPasswordData = new MutableLiveData<>();
        }
        return forgotPasswordData;
    }

    @Override
    protected void initialize() {
    }

    public void login(String email, String password) {
        model.login(new LoginTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, email, password), email, password);
    }

    public void register(CardInfo user) {
        model.registerCustomer(new RegisterTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, user), user);
    }

    public void forgotPassword(String email) {
        model.requestPasswordReset(new ForgotPasswordTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, email), email);
    }

    /**
     * <p>
     * On a returned user saves the credentials and posts false to loginSuccessData.
     * Otherwise shows a wrong-login message and posts false to loginErrorData.
     * Errors post true to loginErrorData.
     * </p>
     */
    class LoginTask extends ApiCallback {

        String email;
        String password;

        public LoginTask(LoadingView loadingView, int progressMode, String email, String password) {
            super(loadingView, progressMode);
            this.email = email;
            this.password = password;
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The session is saved from the raw response without first checking whether a user
            // came back.
            model.saveSession(response);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // response.result must be a CardInfo or null; the cast accepts null, and null is
            // treated as a failed login.
            if (((CardInfo) response.result) != null) {
                // The credentials typed for this request are saved, so a later autoLogin in
                // LoginActivity can reuse them.
                model.saveCredentials(email, password);
                if (loginSuccessData != null)
                    loginSuccessData.setValue(false);
            } else {
                // The response is given the wrong-login text and then handed to showMessage with
                // an empty first argument.
                response.errorStringRes = R.string.err_wrong_login;
                getCallbacks().showMessage("", response);
                if (loginErrorData != null)
                    loginErrorData.setValue(false);
            }
        }

        @Override
        public void onError(String message, ApiResponse response) {
            // checkCustomError is called before super.onError, with the server code
            // "INVALID_CREDENTIALS" paired to err_wrong_login.
            checkCustomError(message, response, new String[]{"INVALID_CREDENTIALS"}, new int[]{R.string.err_wrong_login});
            super.onError(message, response);
            if (loginErrorData != null)
                loginErrorData.setValue(true);
        }
    }

    /**
     * <p>
     * On a returned user saves the registered credentials and posts true to loginSuccessData.
     * Otherwise shows a wrong-login message.
     * </p>
     */
    class RegisterTask extends ApiCallback {
        CardInfo user;

        public RegisterTask(LoadingView loadingView, int progressMode, CardInfo user) {
            super(loadingView, progressMode);
            this.user = user;
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            model.saveSession(response);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            if (((CardInfo) response.result) != null) {
                // Credentials come from the registered CardInfo rather than from separate fields,
                // so the caller must set its email and password.
                model.saveCredentials(user.getEmail(), user.getPassword());
                if (loginSuccessData != null)
                    loginSuccessData.setValue(true);
            } else {
                // Unlike a failed login, a failed registration only shows a message and posts
                // nothing, so the screen stays as it is.
                getCallbacks().showMessage(null, new ApiResponse(R.string.err_wrong_login));
            }
        }

        @Override
        public void onError(String message, ApiResponse response) {
            // The code and message arrays are parallel: "MISSING_FIELD" sits beside
            // err_server_empty_field and "EMAIL_NOT_AVAILABLE" beside err_register_email_exist, so
            // a new code needs its message at the same index.
            checkCustomError(message, response, new String[]{"MISSING_FIELD", "EMAIL_NOT_AVAILABLE"},
                    new int[]{R.string.err_server_empty_field, R.string.err_register_email_exist});
            super.onError(message, response);
        }
    }

    /**
     * <p>
     * Posts true to forgotPasswordData once the reset request has completed.
     * </p>
     */
    class ForgotPasswordTask extends ApiCallback {

        public ForgotPasswordTask(LoadingView loadingView, int progressMode, String email) {
            super(loadingView, progressMode);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // true is posted whatever the response holds, while errors go through onError and post
            // nothing.
            if (forgotPasswordData != null)
                forgotPasswordData.setValue(true);
        }

        @Override
        public void onError(String message, ApiResponse response) {
            super.onError(message, response);
        }
    }
}
