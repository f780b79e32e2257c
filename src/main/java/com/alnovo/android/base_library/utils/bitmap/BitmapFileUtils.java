package com.alnovo.android.base_library.utils.bitmap;

import android.graphics.Bitmap;

/**
 * Caches downloaded images as files, through BitmapSaver.
 */
public class BitmapFileUtils {

    public interface SaveListener extends BitmapSaver.SaveCallback {
    }

    public interface SaveCallback extends BitmapSaver.SaveCallback {
    }

    public static void saveBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepAspect, String name,
                                  String folder, BitmapSaver.SaveCallback callback) {
        BitmapSaver.save(bitmap, maxWidth, maxHeight, keepAspect, name, folder, callback);
    }
}
