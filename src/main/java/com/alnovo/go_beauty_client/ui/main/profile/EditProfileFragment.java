/*
 * Lets the user edit the customer's name, email, phone, password and avatar. setupListeners loads
 * the customer into the profile field and fills the inputs. The save button compares the inputs
 * against that field and calls ProfileViewModel. Results come back through the LiveData observers
 * set in onViewModelReady, which refresh both the field and the inputs. The host context must
 * implement EditProfileListener, and bindViews in onCreateView must run before onViewCreated,
 * which uses the bound fields.
 */
package com.alnovo.go_beauty_client.ui.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.android.base_library.utils.ValidationUtils;
import com.alnovo.android.base_library.utils.image.PhotoHelper;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.utils.DialogHelper;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.AvatarUploadFragment;

import java.io.File;

public class EditProfileFragment extends AvatarUploadFragment<ProfileViewModel>{
    /**
     * Set in onAttach from the host context and cleared in onDetach, so code running outside that
     * span must null-check it.
     */
    private EditProfileListener listener;
    TextView saveButton;
    EditText nameField;
    EditText emailField;
    EditText passwordField;
    EditText newPasswordField;
    EditText repeatPasswordField;
    EditText phoneField;
    /**
     * Last profile loaded or published by the view model. Until the first load it is null, so
     * showProfile does nothing and hasProfileChanged returns false.
     */
    CardInfo profile;

    @Override
    protected Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time so that later listener calls can rely on a host implementation.
        if (context instanceof EditProfileListener) {
            listener = (EditProfileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View view){
        nameField = view.findViewById(R.id.tvUserName);
        avatarView = view.findViewById(R.id.ivAvatar);
        saveButton = view.findViewById(R.id.btnEditProfile);
        emailField = view.findViewById(R.id.etMail);
        passwordField = view.findViewById(R.id.etPass);
        newPasswordField = view.findViewById(R.id.etPassNew);
        repeatPasswordField = view.findViewById(R.id.etPassRepeat);
        phoneField = view.findViewById(R.id.etPhone);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarListener.setToolbar(R.drawable.btn_back, 2, R.string.title_edit_profile, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null)
                    getActivity().onBackPressed();
            }
        }, null);
        setupListeners();
        setupSaveButton();
    }

    @Override
    public void onDetach() {
        // Notifies the host before the reference is dropped; listener is non-null here because
        // onAttach throws otherwise.
        listener.onFragmentDetached();
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAvatarSelected(File file) {
        viewModel.uploadAvatar(file);
    }

    @Override
    public boolean handleEvent(Object event) {
        // With no field edits and an empty new-password field, returning false leaves the event to
        // the caller. Otherwise a yes/no dialog asks about the unsaved data, yes pops the back
        // stack, and returning true marks the event as handled.
        if(!hasProfileChanged() && !hasNewPassword()) return false;
        DialogHelper.showInfoDialog(getActivity(), R.string.unsaved_profile_data,
                R.string.yes, R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentNavigator.with(getActivity()).popBackStack();
                    }
                }, null, null);
        return true;
    }

    private void setupListeners(){
        //load the profile; once loaded, keep it and show it.
        data.loadCustomer(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                onCustomerLoaded((CardInfo)data);
            }

            public void onCustomerLoaded(CardInfo customerInfo){
                profile = customerInfo;
                showProfile();
            }
        });
        // This callback only displays the picked or captured file through showAvatar; it does not
        // upload it.
        activityResultHelper = new PhotoHelper(avatarView, avatarView,
                getActivity(), false, new PhotoHelper.PhotoCallback() {
                    @Override public void onImageReady(File file, String base64) {
                        showAvatar(file);
                    }
                    @Override public void onDialogCreated(View v) {
                        // The dialog layout includes a delete button, which is hidden here so no
                        // delete option shows.
                        v.findViewById(R.id.btnDeleteImage).setVisibility(View.GONE);
                    }
                });
        activityResultHelper.setDialogResources(R.layout.image_dialog_with_delete, R.id.btnImage,
                R.id.btnPhoto, R.id.btnCancel, R.string.no_read_write_permission,
                R.string.no_read_write_permission, R.drawable.ic_default_avatar);
        activityResultHelper.setFragment(this);
    }

    /**
     * Fills the avatar and fields from profile and sends nothing. It does nothing until a profile
     * has been loaded.
     */
    public void showProfile(){
        if(profile!=null){
            VisitUtils.loadAvatar(getActivity(), profile, avatarView);
            nameField.setText(profile.getName());
            emailField.setText(profile.getEmail());
            phoneField.setText(profile.getPhone());
        }
    }

    private void setupSaveButton(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both changes go out together only when the passwords validate. The profile save
                // with false still shows progress but no toast, and the password change with false
                // shows no progress but ends with the toast, so the user sees one progress and one
                // message. If validation fails, the else branch saves the profile alone with its
                // own message, and changePassword re-validates and returns.
                if(hasProfileChanged() && hasNewPassword() && validatePasswords()){
                    saveProfile(false);
                    changePassword(false);
                } else {
                    if(hasProfileChanged()) saveProfile(true);
                    if(hasNewPassword()) changePassword(true);
                }
            }
        });
    }

    private void saveProfile(boolean showMessage){
        // The single & evaluates all three checks even after one fails, so every field is
        // validated in one click.
        if((ValidationUtils.validateField(phoneField, getString(R.string.err_empty_field)) &
        ValidationUtils.isValidEmail(emailField.getText().toString().trim()) &
                ValidationUtils.validateField(nameField, getString(R.string.err_empty_field)))){
            // The edits go onto a new CardInfo built from profile, so the profile field keeps the
            // previous values until the view model publishes the saved one.
            CardInfo customer = new CardInfo(profile);
            customer.setName(nameField.getText().toString());
            customer.setEmail(emailField.getText().toString());
            customer.setPhone(phoneField.getText().toString());
            viewModel.saveProfile(customer, showMessage);
        }
    }

    private void changePassword(boolean showMessage){
        //if passwords don't match, return, don't do anything!
        if(!validatePasswords()) return;
        // Only the new password is passed on; the current password was already checked locally in
        // validatePasswords.
        viewModel.changePassword(newPasswordField.getText().toString(), showMessage);
    }

    @Override
    protected void onViewModelReady() {
        // Any emitted value, true or not, clears all three password fields.
        viewModel.getPasswordChangedLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object value) {
                onPasswordChanged((Boolean)value);
            }
            public void onPasswordChanged(@Nullable Boolean changed){
                passwordField.setText("");
                newPasswordField.setText("");
                repeatPasswordField.setText("");
            }
        });
        // A published profile from a save or an avatar upload replaces the held one, tells the
        // host, and refills the inputs.
        viewModel.getProfileLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object value) {
                onProfileChanged((CardInfo)value);
            }
            public void onProfileChanged(@Nullable CardInfo customer){
                profile = customer;
                if(listener!=null) listener.onProfileUpdated();
                showProfile();
            }
        });
    }

    private boolean hasProfileChanged(){
        if(profile==null) return false;
        // Values are compared exactly, without trim, so a trailing space counts as a change:
        // stored name "Ann" with field "Ann " returns true. A null stored value also counts as
        // changed, since equals(null) is false.
        if(!nameField.getText().toString().equals(profile.getName())) return true;
        if(!emailField.getText().toString().equals(profile.getEmail())) return true;
        return !phoneField.getText().toString().equals(profile.getPhone());
    }

    private boolean hasNewPassword(){
        // Only the new-password field decides this; text typed just in the current or repeat
        // fields counts as nothing to save.
        return newPasswordField.getText().length() > 0;
    }

    // checks the typed current password against the stored one and that the new password was repeated correctly
    private boolean validatePasswords(){
        boolean result = true;
        String typedPassword = passwordField.getText().toString();
        // The typed current password must equal element 1 of the stored credentials exactly.
        String localPassword = AppSettings.getCredentials()[1];
        // Both checks always run, so each field shows or clears its own error in one pass.
        if(!typedPassword.equals(localPassword)) {
            passwordField.setError(getString(R.string.error_wrong_password));
            result = false;
        } else passwordField.setError(null);

        if(!newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
            repeatPasswordField.setError(getString(R.string.error_not_same_password));
            result = false;
        } else repeatPasswordField.setError(null);

        return result;
    }

    public interface EditProfileListener{
        void onProfileUpdated();
        void onFragmentDetached();
    }
}
