/*
 * Acts as a Picasso load target for one ImageView. It shows a placeholder while loading, then
 * either the bitmap or an error image, and clears any animation on the view when the load ends. A
 * loaded bitmap is also handed once to an optional callback and, when both a directory and a file
 * name were given, saved to disk through BitmapFileUtils.
 */
package com.alnovo.go_beauty.shared.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.bitmap.BitmapFileUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageLoadTarget implements Target {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private ImageView imageView;
    /**
     * Resource ids for the placeholder and error images. A value of 0 leaves the view's current
     * image in place.
     */
    private int placeholderRes;
    private int errorRes;
    private String directory;
    private String fileName;
    private BitmapCallback callback;

    public ImageLoadTarget(ImageView imageView, int placeholderRes, int errorRes, String directory, String fileName) {
        this.imageView = imageView;
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        imageView.clearAnimation();

        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
        // The callback is one-shot: it is cleared after the first delivered bitmap, so a reused
        // target needs setCallback again.
        callback = null;

        AppLog.info("Image loaded");
        // The bitmap is saved only when both directory and fileName are set, and the save result
        // is ignored.
        if (directory != null && fileName != null) {
            BitmapFileUtils.saveBitmap(bitmap, 0, 0, true, fileName, directory, new BitmapFileUtils.SaveListener(){
                @Override
                public void onSaved(String filePath) {

                }
            });
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (errorRes != 0) {
            imageView.setImageResource(errorRes);
        }
        imageView.clearAnimation();
        AppLog.info("Image Failed");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Equality and hash depend only on the image view, so two targets for the same view compare
     * equal whatever their other settings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageLoadTarget)) return false;

        ImageLoadTarget that = (ImageLoadTarget) o;

        return (imageView != null) ? imageView.equals(that.imageView) : that.imageView == null;
    }

    @Override
    public int hashCode() {
        return imageView != null ? imageView.hashCode() : 0;
    }

    public BitmapCallback getCallback() {
        return callback;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

}
