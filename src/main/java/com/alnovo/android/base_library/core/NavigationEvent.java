package com.alnovo.android.base_library.core;

import android.content.DialogInterface;

/**
 * A message for the user, as a string resource or a text, with an optional action on OK.
 */
public class NavigationEvent {

    private final int messageResId;
    private final String message;
    private final DialogInterface.OnClickListener clickListener;

    public NavigationEvent(int messageResId, String message, DialogInterface.OnClickListener clickListener) {
        this.messageResId = messageResId;
        this.message = message;
        this.clickListener = clickListener;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public String getMessage() {
        return message;
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }
}
