package com.alnovo.android.base_library.core;

import android.content.DialogInterface;

/**
 * A progress dialog to show: its message and what a user cancel does.
 */
public class DialogState {

    private final String message;
    private final DialogInterface.OnCancelListener cancelListener;

    public DialogState(String message, DialogInterface.OnCancelListener cancelListener) {
        this.message = message;
        this.cancelListener = cancelListener;
    }

    public String getMessage() {
        return message;
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }
}
