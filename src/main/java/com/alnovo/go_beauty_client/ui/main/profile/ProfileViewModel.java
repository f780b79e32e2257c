/*
 * Performs the network and storage work behind the profile screens: saving profile fields,
 * changing the password and uploading an avatar. Results reach the fragments through two LiveData
 * objects created lazily. SaveProfileTask serves both profile saves and password changes, told
 * apart by updateType. AvatarUploadTask renames the uploaded file and feeds the new picture id
 * into a profile save. A task skips posting to a LiveData until its getter has created it, so
 * observers must be registered through the getters first.
 */
package com.alnovo.go_beauty_client.ui.main.profile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.ui.LoadingView;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.image.ImageCompressor;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty_client.ClientApplication;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.network.AppNetworkManager;

import java.io.File;
import java.io.IOException;

public class ProfileViewModel extends DataViewModel<ApiService> {
    /**
     * Created on the first getter call; tasks skip their update while this is still null.
     */
    private MutableLiveData<Boolean> passwordChangedLiveData;
    private MutableLiveData<CardInfo> profileLiveData;

    public LiveData<Boolean> getPasswordChangedLiveData(){
        if(passwordChangedLiveData==null){
            passwordChangedLiveData = new MutableLiveData<>();
        }
        return passwordChangedLiveData;
    }

    public LiveData<CardInfo> getProfileLiveData(){
        if(profileLiveData==null){
            profileLiveData = new MutableLiveData<>();
        }
        return profileLiveData;
    }


    @Override
    protected void initialize() {

    }

    /**
     * The same customerInfo goes to updateCustomer and into the task, which stores and publishes
     * it after the request.
     */
    public void saveProfile(CardInfo customerInfo, boolean showSaveMessage){
        // This constructor leaves updateType at its non-zero default, which marks a profile
        // update. Both save kinds use NO_PROGRESS.
        model.updateCustomer(new SaveProfileTask(getCallbacks(), ApiCallback.NO_PROGRESS, customerInfo,
               showSaveMessage), customerInfo);
    }

    /**
     * The customer is loaded first so the request carries the stored email and id. If none is
     * stored, nothing is sent and nothing is published, so the password fields stay filled.
     */
    public void changePassword(String newPassword, boolean showSaveMessage){
        model.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                onCustomerLoaded((CardInfo)data);
            }
            public void onCustomerLoaded(CardInfo customerInfo){
                if(customerInfo!=null){
                    // updateType 0 makes this a password task. The email and new password are kept
                    // so onPostExecute can store them as the new credentials, and element 1 of the
                    // current credentials goes along with the request.
                    AppNetworkManager.updatePassword(new SaveProfileTask(getCallbacks(), ApiCallback.NO_PROGRESS, 0, showSaveMessage,
                            customerInfo.getEmail(), newPassword), newPassword, model.getCredentials()[1],
                            customerInfo.getId());
                }
            }
        });
    }

    // updateType 0 marks a password change; any other value a profile update
    class SaveProfileTask extends ApiCallback{
        /**
         * Only the profile constructor leaves this default in place; any non-zero value selects
         * the profile-update branches below.
         */
        private int updateType = 457;
        /**
         * Holds the caller's showSaveMessage value; together with updateType it decides whether
         * progress and the saved toast appear.
         */
        private boolean showProgress;
        private CardInfo profile;
        private String email;
        private String password;

        public SaveProfileTask(LoadingView view, int progressMode, int updateType,
                               boolean showProgress, String email, String password) {
            super(view, progressMode);
            this.updateType = updateType;
            this.showProgress = showProgress;
            this.email = email;
            this.password = password;
        }

        public SaveProfileTask(LoadingView view, int progressMode, CardInfo customer,
                               boolean showProgress) {
            super(view, progressMode);
            this.profile = customer;
            this.showProgress = showProgress;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // a profile update always shows progress; a password change only when showProgress is set
            if(!showProgress && updateType!=0 || showProgress) showStaticProgress();
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            // A profile update stores its profile through the model; a password task has no
            // profile and stores nothing here.
            if(updateType!=0){
                model.saveCustomer(profile);
            }
        }

        @Override public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // For a profile update, a null profile shows a generic error and returns before the
            // message; otherwise observers receive the saved profile. For a password change, the
            // new email and password are stored and true is posted, which clears the fields in
            // EditProfileFragment.
            if(updateType!=0){
                if(profile==null) {showError(R.string.error); return;}
                if(profileLiveData!=null) profileLiveData.setValue(profile);
            } else {
                model.saveCredentials(email, password);
                if(passwordChangedLiveData!=null) passwordChangedLiveData.setValue(true);
            }
            // a password change always ends the progress; a profile update only when showProgress is set
            if(!showProgress && updateType==0 || showProgress) showSavedMessage();
        }

        @Override
        public void onError(String errorId, ApiResponse response) {
            // The three server error ids map by position to the three messages, so
            // EMAIL_NOT_AVAILABLE shows err_register_email_exist.
            checkCustomError(errorId, response, new String[]{"FAILED_TO_MATCH_PASSWORD", "USER_UPDATE_FAILED",
                            "EMAIL_NOT_AVAILABLE"},
                        new int[]{R.string.error_wrong_password, R.string.error_updating_user,
                                R.string.err_register_email_exist});
            super.onError(errorId, response);
            // Uses the same condition as the saved message in onPostExecute, which also hides the
            // progress.
            if(!showProgress && updateType==0 || showProgress) hideStaticProgress();
        }

        public void showSavedMessage(){
            // Hides any progress first, then shows the toast through the application context.
            hideStaticProgress();
            Toast.makeText(ClientApplication.getInstance(),
                    R.string.msg_profile_saved, Toast.LENGTH_SHORT).show();
        }
    }

    public void uploadAvatar(final File avatarFile){
        // If compression fails, the original file is uploaded instead. Both paths use
        // DIALOG_PROGRESS.
        ImageCompressor.compress(avatarFile.getPath(), avatarFile, new ImageCompressor.CompressCallback() {
            @Override
            public void onCompressed(Bitmap bitmap, Uri uri) {
                // The compressed output is found by the path of the returned uri and uploaded as
                // that file.
                File file = new File(uri.getPath());
                model.uploadPhoto(new AvatarUploadTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, file), file, null);
            }

            @Override
            public void onFailed() {
                model.uploadPhoto(new AvatarUploadTask(getCallbacks(), ApiCallback.DIALOG_PROGRESS, avatarFile), avatarFile, null);
            }
        });
    }

    class AvatarUploadTask extends ApiCallback{
        private File file;
        public AvatarUploadTask(LoadingView view, int progressMode, File file) {
            super(view, progressMode);
            this.file = file;
        }

        @Override
        public void inTheEndOfDoInBackground(ApiResponse response) {
            super.inTheEndOfDoInBackground(response);
            try {
                // Parsing may throw IOException, which skips the rename and sets the error code
                // below.
                String resourceId = RequestJsonBuilder.extractResourceId(response);
                // The extracted id travels to onPostExecute in response.extra. If it is null there,
                // the profile is not refreshed.
                response.extra = resourceId;
                if(resourceId!=null && file!=null && file.exists()){
                    // keep the uploaded file under its new id and remove every other file in its folder
                    File newFile = new File(file.getParent(), resourceId);
                    // For example, uploading avatar/tmp.jpg that gets id abc leaves only
                    // avatar/abc in that folder. The rename result is only logged, so if the
                    // rename fails the loop deletes the original too, since its name differs from
                    // the id.
                    boolean success = file.renameTo(newFile);
                    AppLog.log(success+"");
                    File parent = file.getParentFile();
                    for(File f: parent.listFiles()){
                        if(!f.getName().equals(resourceId)) f.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // error code for a response that could not be parsed
                response.errorCode = 11941;
            }
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Runs only when an id was extracted; whether a customer is stored then decides the
            // path.
            if(response.extra!=null){
                model.loadCustomer(new AppSettings.DataCallback() {
                    @Override
                    public void onData(Object data) {
                        onCustomerLoaded((CardInfo)data);
                    }
                    public void onCustomerLoaded(CardInfo customerInfo) {
                        // With no stored customer, observers get a bare CardInfo holding only the
                        // picture id, and nothing is saved. Otherwise the id is set on the stored
                        // customer and sent through saveProfile with the message shown.
                        if(customerInfo==null){
                            CardInfo customer = new CardInfo();
                            customer.setProfilePictureId((String)response.extra);
                            if(profileLiveData!=null) profileLiveData.setValue(customer);
                        } else {
                            customerInfo.setProfilePictureId((String)response.extra);
                            saveProfile(customerInfo, true);
                        }
                    }
                });
            }
        }
    }
}
