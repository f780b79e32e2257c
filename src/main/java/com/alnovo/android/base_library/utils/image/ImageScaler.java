package com.alnovo.android.base_library.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alnovo.android.base_library.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo so it fits a maximum size and writes it as JPEG.
 */
public class ImageScaler {

    public interface Callback {
        /**
         * @param uri file Uri of the written image
         */
        void onScaled(Bitmap bitmap, Uri uri);

        void onFailed();
    }

    /**
     * Decodes srcPath at no less than targetSize pixels on its longer side (when it is that big),
     * scales it to fit maxWidth x maxHeight keeping its aspect, and writes it to out, which may be
     * the source file itself.
     */
    public static void scale(String srcPath, File out, Callback callback, int maxWidth, int maxHeight, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= targetSize)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            callback.onFailed();
            return;
        }
        float factor = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (factor < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                    Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            AppLog.error("ImageScaler", "cannot write " + out, e);
            callback.onFailed();
            return;
        }
        callback.onScaled(bitmap, Uri.fromFile(out));
    }
}
