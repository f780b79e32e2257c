/*
 * An image view that Picasso can load into directly as its Target. onBitmapLoaded shows the
 * bitmap, or hands it to Blurry to draw a tinted, blurred copy into this view. It then notifies
 * the optional callback and, if no file exists yet under the app files dir at dir/fileName, passes
 * the bitmap to BitmapFileUtils.saveBitmap. On failure, Picasso's drawable is shown if one was
 * given and the callback receives null. Blur, callback, fileName and dir are read only when a
 * result arrives, so they must be set before the load finishes.
 */
package com.alnovo.go_beauty.shared.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.bitmap.BitmapFileUtils;
import com.alnovo.go_beauty.shared.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class TargetImageView extends AppCompatImageView implements Target {

    private boolean blur = false;
    /**
     * May be null; it gets the original bitmap on success and null on failure.
     */
    private ImageLoadCallback callback;

    /**
     * isCached needs both fileName and dir; if either is null it returns false, so the save step
     * still runs with these values as they are.
     */
    private String fileName;
    private String dir;

    public TargetImageView(Context context) {
        super(context);
    }

    public TargetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null) {
            if (blur) {
                // Blurry works asynchronously, so the blurred image appears after the callback
                // below has already fired.
                jp.wasabeef.blurry.Blurry.with(getContext())
                        .color(ContextCompat.getColor(getContext(), R.color.colorBlur))
                        .radius(10)
                        .sampling(1)
                        .async()
                        .from(bitmap)
                        .into(this);
            } else {
                setImageBitmap(bitmap);
            }

            // The callback receives the unblurred source bitmap even when blur is on.
            if (callback != null) {
                callback.onLoaded(bitmap);
            }

            AppLog.d("TargetImageView", "Image loaded");

            // Only the file's existence is checked, so an existing file is never overwritten from
            // here.
            if (!isCached()) {
                AppLog.d("TargetImageView", "saving to file");
                // The saved path is not used; showing and notifying do not wait for the save.
                BitmapFileUtils.saveBitmap(bitmap, 0, 0, true, fileName, dir, new BitmapFileUtils.SaveCallback() {
                    @Override
                    public void onSaved(String path) {

                    }
                });
            } else {
                AppLog.d("TargetImageView", "File exist");
            }

        } else {
            AppLog.d("TargetImageView", "onBitmapLoaded : no bitmap");
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        // The view keeps its current image when Picasso supplies no drawable.
        if (drawable != null) {
            setImageDrawable(drawable);
        }

        if (callback != null) {
            // A null bitmap is how callers tell a failed load from a successful one.
            callback.onLoaded(null);
        }

        AppLog.d("TargetImageView", "onBitmapFailed");
    }

    /**
     * The placeholder is ignored, so the view keeps showing whatever it had before the load.
     */
    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    private boolean isCached() {
        if (fileName != null && dir != null) {
            // If the folder is missing, the method returns false without creating it.
            File folder = new File(getContext().getFilesDir()+"/"+dir);
            if (folder.exists()) {
                File cachedFile = new File(folder, fileName);
                return cachedFile.exists();
            }
        }
        return false;
    }

    public void setBlurImage(boolean blur) {
        this.blur = blur;
    }

    public ImageLoadCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
    }
}
