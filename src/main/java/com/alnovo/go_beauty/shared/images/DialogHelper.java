/*
 * Builds and shows the app's modal dialogs: a stock alert with a single close button, a custom
 * action dialog inflated from a layout and view ids the caller supplies, and a fixed GDPR notice.
 * Each method creates, configures and shows its dialog in one call. The two custom dialogs are not
 * cancelable, so they close only through the views they wire to dismiss.
 */
package com.alnovo.go_beauty.shared.images;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.shared.R;

public class DialogHelper {

    /**
     * A null title or message is left off the dialog, and the close button only dismisses it.
     * builder.show() creates and displays the dialog and returns it so the caller can dismiss it
     * later.
     */
    public static AlertDialog showAlertDialog(Context context, String message, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.show();
    }

    /**
     * A zero resource id for accept or cancel hides that button. The views for titleId, acceptId
     * and cancelId are used without null checks, so they must exist in the layout, while the view
     * for backgroundId may be missing. Every wired click dismisses the dialog before it calls the
     * caller's listener.
     */
    protected static Dialog showActionDialog(Context context,
                                             int title,
                                             String titleText,
                                             int accept,
                                             int cancel,
                                             View.OnClickListener acceptListener,
                                             View.OnClickListener cancelListener,
                                             View.OnClickListener backgroundListener,
                                             @LayoutRes int layout,
                                             @IdRes int titleId,
                                             @IdRes int acceptId,
                                             @IdRes int cancelId,
                                             @IdRes int backgroundId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // The transparent window background lets the inflated layout supply the visible background
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and is attached later by setContentView.
        final View view = inflater.inflate(layout, null);

        TextView dialogTitle = view.findViewById(titleId);
        TextView btnAccept = view.findViewById(acceptId);
        TextView btnCancel = view.findViewById(cancelId);
        ImageView background = view.findViewById(backgroundId);

        // A title resource of 0 falls back to the titleText string.
        if(title != 0) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setText(titleText);
        }

        if(accept != 0) {
            btnAccept.setText(accept);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed even when no listener was given.
                    dialog.dismiss();
                    if(acceptListener != null)
                        acceptListener.onClick(v);
                }
            });
            TextStyleUtils.applyStyle(btnAccept);
        } else {
            btnAccept.setVisibility(View.GONE);
        }

        if(cancel != 0) {
            btnCancel.setText(cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(cancelListener != null)
                        cancelListener.onClick(v);
                }
            });
            TextStyleUtils.applyStyle(btnCancel);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // The background view is optional in the layout. When it is present, it is shown and
        // clickable only if a background listener was given, and hidden otherwise.
        if(background != null) {
            if (backgroundListener != null) {
                background.setVisibility(View.VISIBLE);
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        backgroundListener.onClick(v);
                    }
                });
                TextStyleUtils.applyStyle(background);
            } else {
                background.setVisibility(View.GONE);
            }
        }

        // The content is set only after every view is configured. The returned dialog lets the
        // caller dismiss it.
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * The dialog is not cancelable, so the only way to close it is the understand button.
     */
    public static void showGdprDialog(Context context, Spanned gdprText){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // The content must be set before the findViewById calls below, because they search the
        // dialog's content view.
        dialog.setContentView(R.layout.dialog_gdpr);

        TextView gdprContentTextView = dialog.findViewById(R.id.tvGDPRContent);
        gdprContentTextView.setText(gdprText);

        TextView understandButton = dialog.findViewById(R.id.btnGDPRUnderstand);
        understandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
