package com.alnovo.android.base_library.utils;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class ValidationUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Null and empty input are rejected before the pattern is checked.
     */
    public static boolean isValidEmail(String target) {
        return !isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Validates the e-mail entered in the EditText.
     *
     * @param editText editText
     * @return boolean
     */
    public static boolean validateField(Activity activity, EditText editText, TextInputLayout textInputLayout, String errorMessage) {
        // Checks the field's current text as an e-mail address. editText must not be null.
        return validateField(activity, editText, textInputLayout, editText.getText().toString(), errorMessage, true);
    }

    /**
     * The text checked is the email argument, which may differ from the field's content. Any error
     * is shown on the field or its layout.
     */
    public static boolean validateField(Activity activity, EditText editText, TextInputLayout textInputLayout, String email, String errorMessage, boolean checkForKeyboard) {
        boolean validEmail = isValidEmail(email);

        return applyValidation(activity, editText, textInputLayout, errorMessage, validEmail, checkForKeyboard);
    }

    /**
     * Apply error to the field without TextInputLayout
     *
     * @param editText     editText
     * @param errorMessage errorMessage
     * @return false if field is not valid
     */
    public static boolean validateField(EditText editText, String errorMessage) {
        // True when the field has any text. This overload checks presence only, not format.
        boolean hasText = !isEmpty(editText.getText().toString());

        return applyFieldError(editText, errorMessage, hasText);
    }

    /**
     * Apply the field error and returns the result of validation.
     *
     * @param editText     editText
     * @param errorMessage errorMessage
     * @return true If user input is valid, otherwise - false.
     */
    private static boolean applyFieldError(EditText editText, String errorMessage, boolean isRequiredFieldValid) {

        if (isRequiredFieldValid) {
            editText.setError(null);
            return true;
        } else {
            editText.setError(errorMessage);
            // The invalid field takes focus so the user sees the error.
            editText.requestFocus();
        }

        return false;
    }

    private static boolean applyValidation(Activity activity, EditText editText, TextInputLayout textInputLayout,
                                           String errorMessage, boolean valid, boolean checkForKeyboard) {

        if (valid) {
            setFieldError(editText, textInputLayout, null);
            return true;
        } else {
            setFieldError(editText, textInputLayout, errorMessage);

            focusAndHideKeyboard(activity, editText, checkForKeyboard);
        }

        return false;
    }

    /**
     * The TextInputLayout error is preferred. The EditText gets the error only when no layout is
     * given.
     */
    private static void setFieldError(EditText editText, TextInputLayout textInputLayout, String errorMessage) {
        if (textInputLayout != null) {
            textInputLayout.setError(errorMessage);
        } else {
            editText.setError(errorMessage);
        }
    }

    /**
     * Focus on view and hide keyboard.
     *
     * @param activity activity
     * @param view     view
     */
    private static void focusAndHideKeyboard(Activity activity, View view, boolean checkForKeyboard) {
        // The keyboard is hidden only when focus was granted and checkForKeyboard is set.
        if (view.requestFocus() && checkForKeyboard) {
            FontUtils.hideKeyboard(activity);
        }
    }
}
