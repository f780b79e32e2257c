/*
 * Registration form fragment that collects name, email, password, phone, sex, date of birth, an
 * age confirmation and an avatar, then hands a filled CardInfo to the hosting activity through
 * RegisterListener. Views are bound in onCreateView, and onViewCreated then wires click handlers,
 * seeds the date 18 years before today, builds the photo picker and paints the sex toggle. The
 * avatar id comes from profile data published by ProfileViewModel and is required by validation.
 * Click handlers share the fields isMale, the picked date, calendar and avatarPictureId, which are
 * read when register is tapped.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.android.base_library.utils.datetime.DateTimePickerBase;
import com.alnovo.android.base_library.utils.datetime.DateTimePickerDialog;
import com.alnovo.android.base_library.utils.image.PhotoHelper;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.AgreementHolder;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.utils.KeyboardUtils;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.AvatarUploadFragment;
import com.alnovo.go_beauty_client.ui.main.profile.ProfileViewModel;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterFragment extends AvatarUploadFragment<ProfileViewModel> {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the register handler returns early
     * while it is null.
     */
    private RegisterListener listener;
    /**
     * Wraps the agreement controls of the inflated layout; validation fails whenever isAgreed() is
     * false, without choosing a field to focus.
     */
    private AgreementHolder formHelper;

    ImageView backButton;
    TextView registerButton;

    EditText nameInput;
    EditText lastNameInput;
    EditText emailInput;
    EditText passwordInput;
    EditText passwordRepeatInput;
    EditText phoneInput;

    TextView dateLabel;
    TextView maleButton;
    TextView femaleButton;
    LinearLayout sexLayout;
    LinearLayout dobLayout;

    CheckBox ageCheckBox;

    /**
     * Defaults to false, so the female button is highlighted first and FEMALE is sent unless male
     * is tapped.
     */
    boolean isMale = false;
    /**
     * birth* hold the default date from initDate; picked* hold the current choice, which is fed
     * back into the picker when it reopens.
     */
    int birthYear, birthMonth, birthDay;
    int pickedYear, pickedMonth, pickedDay;
    /**
     * Holds the picked date; only year, month and day are ever set, so the time of day stays as it
     * was when initDate created it, and getTime() is sent as the date of birth.
     */
    GregorianCalendar calendar;
    /**
     * Stays null until profile data supplies an id, and is reset by the dialog's delete button.
     */
    private String avatarPictureId = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RegisterListener; any other context makes attaching fail with a
        // RuntimeException.
        if (context instanceof RegisterListener) {
            listener = (RegisterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        // Fields must be bound here before onViewCreated, because every setup step there
        // dereferences them.
        bindViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDate must run before the first date tap, since showDatePicker reads calendar;
        // setupAvatarPicker needs avatarView from bindViews.
        setupListeners();
        initDate();
        setupAvatarPicker();
        updateSexSelection();
    }

    @Override
    protected Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // The raw Observer casts each emitted value to CardInfo; a null value leaves the current
        // avatar id unchanged.
        viewModel.getProfileLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object value) {
                onProfileLoaded((CardInfo) value);
            }

            public void onProfileLoaded(@Nullable CardInfo cardInfo) {
                if (cardInfo != null) {
                    avatarPictureId = cardInfo.getProfilePictureId();
                }
            }
        });
    }

    private void setupAvatarPicker() {
        // onImageReady only shows the chosen file in avatarView; the avatar id itself changes only
        // through profile data or clearAvatar.
        activityResultHelper = new PhotoHelper(avatarView, avatarView, getActivity(),
                false, new PhotoHelper.PhotoCallback() {
            @Override
            public void onImageReady(File uploadPhoto, String base64) {
                showAvatar(uploadPhoto);
            }

            @Override
            public void onDialogCreated(View view) {
                // The delete button is looked up in the created dialog; when the layout lacks it,
                // nothing is wired.
                View deleteBtn = view.findViewById(R.id.btnDeleteImage);
                if (deleteBtn == null) {
                    return;
                }
                // Delete is offered only while an avatar id exists; otherwise the button is
                // hidden.
                if (avatarPictureId != null) {
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (activityResultHelper != null) {
                                activityResultHelper.dismissDialog();
                            }
                            clearAvatar();
                        }
                    });
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        // Uses the dialog layout with a delete button, the gallery, camera and cancel button ids,
        // one permission message for both permission cases, and the default avatar drawable.
        activityResultHelper.setDialogResources(R.layout.image_dialog_with_delete,
                R.id.btnImage, R.id.btnPhoto, R.id.btnCancel,
                R.string.no_read_write_permission, R.string.no_read_write_permission,
                R.drawable.ic_default_avatar);
        activityResultHelper.setFragment(this);
    }

    private void clearAvatar() {
        // Clearing the id makes validateForm fail with the image-required error until a new id
        // arrives; the cached filesDir/avatar/avatar.png is deleted only if it exists.
        avatarPictureId = null;
        avatarView.setImageResource(R.drawable.ic_default_avatar);
        if (getActivity() != null) {
            File path = new File(getActivity().getFilesDir() + "/avatar");
            File file = new File(path, "avatar.png");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After onDetach the listener is null, so a late tap does nothing.
                if (listener == null) {
                    return;
                }
                // Nothing is sent unless every check passes; on failure, errors stay on the
                // fields.
                if (validateForm()) {
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setEmail(emailInput.getText().toString().trim());
                    cardInfo.setNames(nameInput.getText().toString().trim(), lastNameInput.getText().toString().trim());
                    // Unlike the other text fields, the password is not trimmed, so leading or
                    // trailing spaces are kept.
                    cardInfo.setPassword(passwordInput.getText().toString());
                    cardInfo.setLanguage(AppSettings.getLanguage());
                    cardInfo.setGender(isMale ? "MALE" : "FEMALE");
                    cardInfo.setPhone(phoneInput.getText().toString().trim());
                    cardInfo.setProfilePictureId(avatarPictureId);
                    // calendar holds the last date applied by updateDateLabel, either the default
                    // or the picked one.
                    cardInfo.setDateOfBirth(calendar.getTime());
                    listener.onRegisterRequested(cardInfo);
                }
            }
        });
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMale = true;
                updateSexSelection();
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMale = false;
                updateSexSelection();
            }
        });
        dobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // All three callbacks are empty, so typing runs no checks; errors appear only when
        // register is tapped.
        TextWatcher validator = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        emailInput.addTextChangedListener(validator);
        passwordInput.addTextChangedListener(validator);
        phoneInput.addTextChangedListener(validator);
        passwordRepeatInput.addTextChangedListener(validator);
        nameInput.addTextChangedListener(validator);
    }

    private void bindViews(View v) {
        avatarView = v.findViewById(R.id.ivAvatar);
        backButton = v.findViewById(R.id.ivBack);
        registerButton = v.findViewById(R.id.btnRegister);
        dateLabel = v.findViewById(R.id.tvDate);
        maleButton = v.findViewById(R.id.tvMale);
        femaleButton = v.findViewById(R.id.tvFemale);
        nameInput = v.findViewById(R.id.etName);
        lastNameInput = v.findViewById(R.id.etLastName);
        emailInput = v.findViewById(R.id.etMail);
        passwordInput = v.findViewById(R.id.etPass);
        passwordRepeatInput = v.findViewById(R.id.etPassRepeat);
        phoneInput = v.findViewById(R.id.etPhone);
        sexLayout = v.findViewById(R.id.llSex);
        dobLayout = v.findViewById(R.id.llDob);
        ageCheckBox = v.findViewById(R.id.cbAge);

        TextStyleUtils.styleIcon(backButton);

        formHelper = new AgreementHolder(v);
    }

    /**
     * Runs every check without stopping, so each failing field shows its own error. The checks go
     * from the bottom of the form to the top, and each failing field overwrites toBeFocused, so
     * the topmost failing field wins: with an empty name and a 5-digit phone, the name gets focus.
     */
    private boolean validateForm() {
        boolean isValid = true;
        View toBeFocused = null;

        // Mismatch is checked before emptiness: with password "abc" and an empty repeat, the
        // mismatch error is set and then replaced by the empty-field error.
        if (!passwordInput.getText().toString()
                .equals(passwordRepeatInput.getText().toString())) {
            passwordRepeatInput.setError(
                    getString(R.string.error_not_same_password));
            isValid = false;
        }

        if (passwordRepeatInput.getText().length() == 0) {
            toBeFocused = passwordRepeatInput;
            passwordRepeatInput.setError(getString(R.string.err_empty_field));
            isValid = false;
        }

        if (passwordInput.getText().length() == 0) {
            toBeFocused = passwordInput;
            passwordInput.setError(getString(R.string.err_empty_field));
            isValid = false;
        }

        // Counts raw characters, spaces included; any phone shorter than 8 characters fails with
        // the required-phone message.
        if (phoneInput.getText().length() < 8) {
            toBeFocused = phoneInput;
            phoneInput.setError(getString(R.string.err_required_phone));
            isValid = false;
        }

        // A failing checkbox, avatar or agreement check clears isValid but never sets a focus
        // target.
        if (!ageCheckBox.isChecked()) {
            ageCheckBox.setError(getString(R.string.lbl_min_registration_age));
            isValid = false;
        }

        // The format check comes before the emptiness check, so an empty email ends up showing the
        // empty-field message.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            toBeFocused = emailInput;
            emailInput.setError(getString(R.string.err_email_format));
            isValid = false;
        }
        if (emailInput.getText().length() == 0) {
            toBeFocused = emailInput;
            emailInput.setError(getString(R.string.err_empty_field));
            isValid = false;
        }
        if (lastNameInput.getText().length() == 0) {
            toBeFocused = lastNameInput;
            lastNameInput.setError(getString(R.string.err_empty_field));
            isValid = false;
        }
        if (nameInput.getText().length() == 0) {
            toBeFocused = nameInput;
            nameInput.setError(getString(R.string.err_empty_field));
            isValid = false;
        }
        // TextUtils.isEmpty treats both null and "" as a missing avatar; the error is shown
        // through the base class helper rather than on a field.
        if (TextUtils.isEmpty(avatarPictureId)) {
            getHelper().showError(null, R.string.err_required_image);
            isValid = false;
        }

        if (!formHelper.isAgreed()) {
            isValid = false;
        }

        // The keyboard is hidden before focusing, and only when a field was chosen.
        if (!isValid && toBeFocused != null) {
            KeyboardUtils.hideKeyboard(getActivity());
            toBeFocused.requestFocus();
        }
        return isValid;
    }

    private void updateSexSelection() {
        // Colors need a context, so nothing is painted while the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        // Exactly one button gets the selected background and button text color; the other gets
        // the label color and no background.
        if (isMale) {
            maleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_text));
            maleButton.setBackgroundResource(R.drawable.button_sex_selected);

            femaleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.label));
            femaleButton.setBackground(null);
        } else {
            femaleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_text));
            femaleButton.setBackgroundResource(R.drawable.button_sex_selected);

            maleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.label));
            maleButton.setBackground(null);
        }
    }

    private void initDate() {
        // The default is today's month and day with the year lowered by 18; when today is 29
        // February, the lenient calendar set in updateDateLabel rolls the result to 1 March.
        int minAge = 18;

        calendar = new GregorianCalendar();

        birthYear = calendar.get(Calendar.YEAR) - minAge;
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DATE);

        pickedDay = birthDay;
        pickedMonth = birthMonth;
        pickedYear = birthYear;

        updateDateLabel();
    }

    private void showDatePicker() {
        // The picker opens on the current picked values; its result only updates the picked fields
        // and the label.
        new DateTimePickerDialog(getActivity(), new DateTimePickerBase.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                // The values go straight into Calendar.set, which counts months from 0, so the
                // picker's month must use the same base.
                pickedYear = year;
                pickedMonth = monthOfYear;
                pickedDay = dayOfMonth;
                updateDateLabel();
            }
        })
                .setTitle(R.string.date_picker_title)
                .setDate(calendar.getTimeInMillis())
                .setAccentColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .show(pickedYear, pickedMonth, pickedDay);
    }

    private void updateDateLabel() {
        // Writes the picked date into the shared calendar, which is what gets sent on register; an
        // out-of-range day rolls into the next month.
        calendar.set(pickedYear, pickedMonth, pickedDay);
        // Renders as year-month-day, so 5 March appears as its year followed by -03-05.
        DateFormat dateFormat = VisitUtils.createDateFormat("yyyy-MM-dd");
        String formatted = dateFormat.format(calendar.getTime());
        dateLabel.setText(formatted);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes register taps no-ops until the fragment is attached
        // again.
        listener = null;
    }

    @Override
    public void onAvatarSelected(File pictureFile) {
        // Upload is delegated to the view model; the resulting avatar id can only reach this form
        // through the observed profile data.
        viewModel.uploadAvatar(pictureFile);
    }

    /**
     * Implemented by the host activity, which receives the validated CardInfo when register is
     * tapped.
     */
    public interface RegisterListener {
        void onRegisterRequested(CardInfo cardInfo);
    }

}
