/*
 * Styles clickable views from the current theme. Touch feedback comes from the theme's
 * selectable-item drawable, set as the view's foreground, and colour comes from the theme's
 * accent, read fresh from each view's context. The remaining methods combine these two steps for
 * icons, buttons and links, and some of them skip null views.
 */
package com.alnovo.android.base_library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Look of clickable views: touch feedback, the theme's accent colour and links.
 */
public class TextStyleUtils {

    private static int accentColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // A theme without colorAccent yields the fixed default given here.
        int color = attributes.getColor(0, 0xFF008577);
        // Recycling returns the attribute array for reuse, so it must not be read after this.
        attributes.recycle();
        return color;
    }

    /**
     * Gives each view the theme's touch feedback.
     */
    public static void applyStyle(View... views) {
        for (View view : views) {
            // Null entries are skipped, so optional views can be passed directly;
            // applyDefaultStyle has no such check.
            if (view != null)
                applyRipple(view);
        }
    }

    public static void applyDefaultStyle(View view) {
        applyRipple(view);
    }

    /**
     * Touch feedback, and the accent colour for a text.
     */
    public static void applyAccentStyle(View view) {
        applyRipple(view);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(accentColor(view.getContext()));
    }

    /**
     * The theme's selectable-item feedback, drawn over the view so its background stays.
     */
    public static void applyRipple(View view) {
        TypedArray attributes = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setForeground(attributes.getDrawable(0));
        attributes.recycle();
    }

    public static void applyTint(ImageView imageView) {
        // setColorFilter with a plain colour paints the image's opaque pixels in the accent
        // colour.
        imageView.setColorFilter(accentColor(imageView.getContext()));
    }

    public static void styleIcon(ImageView imageView) {
        applyTint(imageView);
        applyRipple(imageView);
    }

    public static void applyIconStyle(ImageView imageView) {
        styleIcon(imageView);
    }

    public static void applyButtonStyle(TextView textView) {
        applyAccentStyle(textView);
    }

    /**
     * Underlined, in the accent colour.
     */
    public static void styleAsLink(TextView textView) {
        // OR-ing the underline flag keeps the view's other paint flags.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(accentColor(textView.getContext()));
    }

    public static void styleLinks(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null)
                styleAsLink(textView);
        }
    }
}
