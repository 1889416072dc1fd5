package com.draverio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * FileUtils: folders on the external storage
 *
 */
public class FileUtils {

    /**
     * Creates the folder under the external storage root when missing and returns its path, or ""
     * when it cannot be created (no storage or no permission yet).
     */
    public static String getFolderPath(Context context, String folderName) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), folderName);
            if (folder.isDirectory() || folder.mkdirs()) {
                return folder.getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
