package com.alnovo.android.base_library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public class MessageUtils {

    public static void showSnackbar(final View coordinatorLayout, String message) {
        if (coordinatorLayout != null) {
            // The action and message text become white; a transparent background keeps the
            // default.
            showCustomSnackbar(coordinatorLayout, message, 0, Color.WHITE, Color.WHITE, Color.TRANSPARENT, null);
        }
    }

    public static void showSnackbar(final View coordinatorLayout, int messageId) {
        if (coordinatorLayout != null) {
            // A null text makes showCustomSnackbar use the resource id instead.
            showCustomSnackbar(coordinatorLayout, null, messageId, Color.WHITE, Color.WHITE, Color.TRANSPARENT, null);
        }
    }

    /**
     * The same as {@link #showSnackbar(View, int)} without checking of the given view parameter.
     *
     * @param view  view of which the snackbar will be shown.
     * @param msgId message resource identifier.
     */
    @SuppressWarnings("unused")
    public static void showSnackbarUnchecked(final View view, int msgId) {
        showCustomSnackbar(view, null, msgId, Color.WHITE, Color.WHITE, Color.TRANSPARENT, null);
    }

    /**
     * The same as {@link #showSnackbar(View, String)} without checking of the given view parameter.
     *
     * @param view view of which the snackbar will be shown.
     * @param msg  message text.
     */
    @SuppressWarnings("unused")
    public static void showSnackbarUnchecked(final View view, String msg) {
        showCustomSnackbar(view, msg, 0, Color.WHITE, Color.WHITE, Color.TRANSPARENT, null);
    }

    /**
     * Show customized Snackbar
     *
     * @param coordinatorLayout view whose layout is reference point for snackbar
     * @param message           message, referenced by string
     * @param messageId         message, referenced by resource
     * @param actionTextColor   action text color
     * @param textColor         message text color
     * @param backgroundColor   background color
     * @param onClick           action on Ok click.
     */
    public static void showCustomSnackbar(final View coordinatorLayout, String message, int messageId,
                                          int actionTextColor, int textColor, int backgroundColor,
                                          View.OnClickListener onClick) {

        // A null view makes this a no-op.
        if (coordinatorLayout != null) {
            Snackbar snackbar;

            // Non-null text always wins over messageId.
            if (message != null) {
                snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            } else {
                snackbar = Snackbar.make(coordinatorLayout, messageId, Snackbar.LENGTH_LONG);
            }

            // Color.TRANSPARENT (0) means "keep the default" for each of the three colors, so a
            // fully transparent color can never be applied.
            if (actionTextColor != Color.TRANSPARENT) {
                snackbar.setActionTextColor(actionTextColor);
            }

            // set message text color
            View snackbarView = snackbar.getView();
            if (textColor != Color.TRANSPARENT) {
                TextView snackText = snackbarView.findViewById(R.id.snackbar_text);
                snackText.setTextColor(textColor);
            }

            // set background color
            if (backgroundColor != Color.TRANSPARENT) {
                snackbarView.setBackgroundColor(backgroundColor);
            }


            // Snackbar hides its action when the listener is null. The empty listener keeps the OK
            // button, and tapping it still dismisses the snackbar.
            if (onClick == null) {
                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
            }

            snackbar.setAction("OK", onClick);

            snackbar.show();
        }
    }

    public static void showAlert(Context context, int messageId) {
        showAlert(context, messageId, null);
    }

    public static void showAlert(Context context, int messageId, DialogInterface.OnClickListener onClick) {
        showAlertInternal(context, -1, messageId, null, onClick);
    }

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener onClick) {
        showAlertInternal(context, -1, -1, message, onClick);
    }


    /**
     * A titleId of -1 means no title. A messageId of -1 means the text message is used instead of
     * a resource.
     */
    private static void showAlertInternal(Context context, int titleId, int messageId, String message, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The dialog is not cancelable, so only the OK button closes it.
        builder.setCancelable(false);

        if (titleId != -1) {
            builder.setTitle(titleId);
        }

        if (messageId != -1) {
            builder.setMessage(messageId);
        } else {
            builder.setMessage(message);
        }

        // Without a listener, OK only dismisses the dialog.
        if (onClick == null) {
            builder.setPositiveButton(com.alnovo.android.base_library.R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(com.alnovo.android.base_library.R.string.btn_ok, onClick);
        }

        builder.show();
    }
}
