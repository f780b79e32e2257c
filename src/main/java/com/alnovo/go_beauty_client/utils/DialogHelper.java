/*
 * Wraps the shared DialogHelper's showActionDialog with this app's info_dialog layout and its
 * message, yes, no and close view ids, so callers pass only the text, the labels and the
 * listeners.
 */
package com.alnovo.go_beauty_client.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alnovo.go_beauty.R;

public class DialogHelper extends com.alnovo.go_beauty.shared.images.DialogHelper {
    public static Dialog showInfoDialog(final Context ctx, int messageRes, int acceptLabel, int cancelLabel, View.OnClickListener acceptListener, View.OnClickListener cancelListener, View.OnClickListener closeListener) {
        return showActionDialog(ctx, messageRes, null, acceptLabel, cancelLabel, acceptListener, cancelListener, closeListener,
                R.layout.info_dialog, R.id.tvDialogMessage,
                R.id.btnYes, R.id.btnNo, R.id.ivX);
    }

    /**
     * Builds the same dialog with the message as a string: 0 goes in the resource slot and the
     * text in the slot the other overload leaves null.
     */
    public static Dialog showInfoDialog(final Context ctx, String message, int acceptLabel, int cancelLabel, View.OnClickListener acceptListener, View.OnClickListener cancelListener, View.OnClickListener closeListener) {
        return showActionDialog(ctx, 0, message, acceptLabel, cancelLabel, acceptListener, cancelListener, closeListener,
                R.layout.info_dialog, R.id.tvDialogMessage,
                R.id.btnYes, R.id.btnNo, R.id.ivX);
    }
}
