/*
 * Resolves image sources for Html text by returning an empty drawable at once and filling it when
 * a Picasso download finishes. The returned DrawableTarget is also the Picasso target: it draws
 * nothing and has zero bounds until the bitmap arrives. It then takes the bitmap's natural size
 * and sets the TextView's text again so the span is laid out with the new bounds.
 */
package com.alnovo.android.base_library.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class HtmlImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;

    @DrawableRes
    private int placeholderResId;

    public HtmlImageGetter(Context context, TextView textView, @DrawableRes int placeholderResId) {
        this.context = context;
        this.textView = textView;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public Drawable getDrawable(String url) {
        // Without a context no request is made and Html receives null for this image.
        if (this.context == null) return null;

        DrawableTarget drawableTarget = new DrawableTarget();
        RequestCreator requestCreator = Picasso
                .get()
                .load(url);

        // A resource id of zero means no placeholder was given.
        if (placeholderResId != 0)
            requestCreator.placeholder(placeholderResId);

        requestCreator.into(drawableTarget);

        return drawableTarget;
    }

    private class DrawableTarget extends BitmapDrawable implements Target {
        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            // Both need bounds: the span sizes itself from this wrapper, while draw() hands the
            // drawing to the inner drawable.
            setBounds(0, 0, width, height);

            if (textView != null) {
                // Setting the same text again makes the TextView lay out and draw the span at its
                // new size.
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
