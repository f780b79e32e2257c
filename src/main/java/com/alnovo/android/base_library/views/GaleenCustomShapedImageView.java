package com.alnovo.android.base_library.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view that shows a specialist's photo.
 */
public class GaleenCustomShapedImageView extends AppCompatImageView {

    public GaleenCustomShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
