/*
 * Resolves a Uri by trying, in order, the file scheme, a document Uri from one of three known
 * providers, and any other content Uri. The last two query the DATA column through getDataColumn,
 * and any exception along the way ends in null.
 */
package com.draverio.image;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File-system path behind a file:// or content:// Uri (MediaStore, and since KitKat the external
 * storage, downloads and media document providers); null when it cannot be found.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For storage and media ids the text before the colon is the type. For example,
                // "primary:DCIM/a.jpg" gives split[0] "primary" and split[1] "DCIM/a.jpg". An id
                // with no colon makes split[1] throw, which the catch turns into null.
                String[] split = docId.split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // Only the primary volume is resolved; other volumes reach the null below.
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    if (docId.startsWith("raw:")) {
                        // Drops the four characters of "raw:", leaving the path itself.
                        return docId.substring(4);
                    }
                    // Otherwise the id must be a number, appended to the public downloads Uri; a
                    // non-numeric id throws and yields null.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Looks split[1] up by _id in the external images table.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the first row's DATA value, or null when there is no cursor or no row; the cursor is
     * closed either way.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
