package com.alnovo.android.base_library.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Shrinks a photo before upload: ImageScaler with its usual sizes.
 */
public class ImageCompressor {

    public interface CompressCallback {
        /**
         * @param uri file Uri of the written image
         */
        void onCompressed(Bitmap bitmap, Uri uri);

        void onFailed();
    }

    public static void compress(String srcPath, File out, final CompressCallback callback) {
        ImageScaler.scale(srcPath, out, new ImageScaler.Callback() {
            @Override
            public void onScaled(Bitmap bitmap, Uri uri) {
                callback.onCompressed(bitmap, uri);
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        }, 1000, 1280, 1000);
    }
}
