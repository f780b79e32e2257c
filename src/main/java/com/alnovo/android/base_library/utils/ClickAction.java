package com.alnovo.android.base_library.utils;

import android.view.View;

/**
 * A click handler, for toolbar actions.
 */
public interface ClickAction extends View.OnClickListener {
}
