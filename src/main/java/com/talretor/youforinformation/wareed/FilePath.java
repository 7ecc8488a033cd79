/*
 * Turns a picked file's Uri into a file-system path. A "file" Uri gives its own path, a "content"
 * Uri is looked up through the content resolver for its MediaStore DATA column, and any other
 * scheme yields null.
 */
package com.talretor.youforinformation.wareed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePath {

    /**
     * the file-system path behind a picked file, or null when there is none
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A null cursor, a provider without the DATA column or an empty result all
                    // fall through to null, and the finally block closes the cursor even on the
                    // early return.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
