/*
 * Presents a cursor as if it had MediaStore's data and MIME-type columns, adding each one the real
 * cursor lacks after its real columns. Index lookups, names, counts, types, null checks and string
 * reads are redirected for the added indexes, and all other calls go to the wrapped cursor
 * unchanged. The added data column reads as the given URI's string and the MIME column as the
 * given type, and either may be null.
 */
package com.alnovo.android.base_library.utils.image;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

public class UriCursorWrapper extends CursorWrapper {

    /**
     * Index of the added data column, or -1 when the real cursor already has one.
     */
    private final int dataColumnIndex;
    private final int mimeColumnIndex;
    private final Uri uri;
    private final String mimeType;

    public UriCursorWrapper(Cursor cursor) {
        this(cursor, null);
    }

    public UriCursorWrapper(Cursor cursor, String mimeType) {
        this(cursor, mimeType, null);
    }

    public UriCursorWrapper(Cursor cursor, String mimeType, Uri uri) {
        super(cursor);

        this.uri = uri;

        if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
            dataColumnIndex = -1;
        } else {
            dataColumnIndex = cursor.getColumnCount();
        }

        if (cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) >= 0) {
            mimeColumnIndex = -1;
        } else {
            // Example: a cursor with two columns and no data or MIME column gets data at index 2
            // and MIME at 3; with a real data column but no MIME column, MIME goes to index 2.
            mimeColumnIndex = dataColumnIndex == -1 ? cursor.getColumnCount() : dataColumnIndex + 1;
        }

        this.mimeType = mimeType;
    }

    @Override
    public int getColumnCount() {
        int count = super.getColumnCount();

        if (!hasDataColumn()) {
            count++;
        }

        if (!hasMimeColumn()) {
            count++;
        }

        return count;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Names are matched ignoring case, and only while the real cursor lacks that column.
        if (!hasDataColumn() && MediaStore.MediaColumns.DATA.equalsIgnoreCase(columnName)) {
            return dataColumnIndex;
        } else if (!hasMimeColumn() && MediaStore.MediaColumns.MIME_TYPE.equalsIgnoreCase(columnName)) {
            return mimeColumnIndex;
        } else {
            return super.getColumnIndex(columnName);
        }
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        // Unknown names go on to the wrapped cursor, so it throws its usual exception.
        return index >= 0 ? index : super.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == dataColumnIndex) {
            return MediaStore.MediaColumns.DATA;
        } else if (columnIndex == mimeColumnIndex) {
            return MediaStore.MediaColumns.MIME_TYPE;
        } else {
            return super.getColumnName(columnIndex);
        }
    }

    @Override
    public String[] getColumnNames() {
        if (hasDataColumn() && hasMimeColumn()) {
            return super.getColumnNames();
        } else {
            // Copying to the larger count pads the array with nulls at the added positions, which
            // the next steps fill.
            String[] names = Arrays.copyOf(super.getColumnNames(), getColumnCount());

            if (!hasDataColumn()) {
                names[dataColumnIndex] = MediaStore.MediaColumns.DATA;
            }

            if (!hasMimeColumn()) {
                names[mimeColumnIndex] = MediaStore.MediaColumns.MIME_TYPE;
            }

            return names;
        }
    }

    @Override
    public String getString(int columnIndex) {
        if (!hasDataColumn() && columnIndex == dataColumnIndex) {
            return uri != null ? uri.toString() : null;
        } else if (!hasMimeColumn() && columnIndex == mimeColumnIndex) {
            return mimeType;
        } else {
            return super.getString(columnIndex);
        }
    }

    @Override
    public boolean isNull(int columnIndex) {
        if ((!hasDataColumn() && columnIndex == dataColumnIndex)
                || (!hasMimeColumn() && columnIndex == mimeColumnIndex)) {
            // An added column counts as null exactly when its value is null, as it always is after
            // the one-argument constructor.
            return getString(columnIndex) == null;
        }
        return super.isNull(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        if (!hasDataColumn() && columnIndex == dataColumnIndex) {
            return FIELD_TYPE_STRING;
        } else if (!hasMimeColumn() && columnIndex == mimeColumnIndex) {
            return FIELD_TYPE_STRING;
        } else {
            return super.getType(columnIndex);
        }
    }

    /**
     * True when the real cursor already has the column.
     */
    private boolean hasDataColumn() {
        return dataColumnIndex == -1;
    }

    private boolean hasMimeColumn() {
        return mimeColumnIndex == -1;
    }
}
