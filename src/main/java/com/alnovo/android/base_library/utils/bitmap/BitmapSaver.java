package com.alnovo.android.base_library.utils.bitmap;

import android.graphics.Bitmap;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap, scaled down to fit a maximum size, into the app's files folder.
 */
public class BitmapSaver {

    public interface SaveCallback {
        /**
         * @param path the saved file, or null when nothing was saved
         */
        void onSaved(String path);
    }

    /**
     * Reports the path to the callback; see {@link #save(Bitmap, int, int, boolean, String, String)}.
     */
    public static void save(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepAspect, String name,
                            String folder, SaveCallback callback) {
        String path = new BitmapSaver().save(bitmap, maxWidth, maxHeight, keepAspect, name, folder);
        if (callback != null)
            callback.onSaved(path);
    }

    /**
     * A maximum of 0 leaves that side unlimited. A name ending in .jpg or .jpeg is saved as JPEG,
     * any other as PNG, so a cached picture keeps its colours and transparency; a null name gives a
     * time-stamped .jpg, a null folder the files folder itself.
     *
     * @return the saved file's path, or null when it could not be written
     */
    public String save(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepAspect, String name, String folder) {
        if (bitmap == null)
            return null;
        Bitmap scaled = scale(bitmap, maxWidth, maxHeight, keepAspect);
        File dir = folder != null ? new File(AppConfig.getInstance().getContext().getFilesDir(), folder)
                : AppConfig.getInstance().getContext().getFilesDir();
        dir.mkdirs();
        File file = new File(dir, name != null ? name : "IMG_" + System.currentTimeMillis() + ".jpg");
        String lower = file.getName().toLowerCase();
        boolean png = !lower.endsWith(".jpg") && !lower.endsWith(".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            AppLog.logException("BitmapSaver", "save " + file, e);
            return null;
        }
    }

    static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepAspect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = maxWidth > 0 && width > maxWidth ? (float) maxWidth / width : 1f;
        float scaleY = maxHeight > 0 && height > maxHeight ? (float) maxHeight / height : 1f;
        if (scaleX == 1f && scaleY == 1f)
            return bitmap;
        if (keepAspect)
            scaleX = scaleY = Math.min(scaleX, scaleY);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scaleX)),
                Math.max(1, Math.round(height * scaleY)), true);
    }
}
