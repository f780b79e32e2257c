/*
 * Checks that UriCursorWrapper adds the data and MIME type columns to a cursor that only has a
 * display name and a size.
 */
package com.alnovo.android.base_library.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriCursorWrapperTest {

    /** AppFileProvider wraps the file provider's name-and-size row this way. */
    @Test
    public void theAppendedDataAndTypeColumnsAreFoundByNameAndReadAsNull() {
        // A one-row cursor with just the display name and size columns, the row a file provider
        // gives.
        MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        row.addRow(new Object[]{"photo.jpg", 120L});

        // The wrapper keeps the original columns at 0 and 1 and appends DATA at 2 and MIME_TYPE at
        // 3, both null, so lookups of these columns by name return an index instead of throwing.
        try (Cursor cursor = new UriCursorWrapper(row)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int type = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
            assertEquals(2, data);
            assertEquals(3, type);
            assertTrue(cursor.isNull(data) && cursor.isNull(type));
        }
    }
}
