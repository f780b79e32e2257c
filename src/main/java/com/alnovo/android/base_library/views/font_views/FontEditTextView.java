/*
 * An EditText that applies the app font through FontUtils as soon as it is inflated, and hands
 * back its text trimmed.
 */
package com.alnovo.android.base_library.views.font_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.alnovo.android.base_library.utils.FontUtils;

/**
 * An EditText in the app's regular font.
 */
public class FontEditTextView extends AppCompatEditText {

    public FontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFont(this);
    }

    /**
     * The entered text, trimmed.
     */
    public String getTextValue() {
        // A null text gives an empty string, and surrounding whitespace is removed: "  a b " comes
        // back as "a b".
        return getText() != null ? getText().toString().trim() : "";
    }
}
