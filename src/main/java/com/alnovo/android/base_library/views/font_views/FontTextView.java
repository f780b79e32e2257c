/*
 * A TextView that applies the app font through FontUtils in its inflation constructor, so any
 * layout that declares it gets the font with no further calls.
 */
package com.alnovo.android.base_library.views.font_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alnovo.android.base_library.utils.FontUtils;

/**
 * A TextView in the app's regular font.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFont(this);
    }
}
