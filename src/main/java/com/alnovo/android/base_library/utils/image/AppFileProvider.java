/*
 * Serves app files to other apps through the platform FileProvider, under an authority made of the
 * configured package name plus ".fileprovider".
 */
package com.alnovo.android.base_library.utils.image;

import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alnovo.android.base_library.config.AppConfig;

public class AppFileProvider extends FileProvider {
  public static final String authority = AppConfig.getInstance().packageName + ".fileprovider";

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    // Every query result gains _data and mime_type columns when the provider's own cursor lacks
    // them.
    return new UriCursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder));
  }
}
