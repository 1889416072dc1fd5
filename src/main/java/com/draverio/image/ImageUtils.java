package com.draverio.image;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.qs.utilities.ICUUtilities;

import java.io.File;

/**
 * Camera and gallery pickers (request codes 100 and 101, as ICUUtilities starts them) and a file
 * size log.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public static void captureCamera(Fragment fragment, Uri uri) {
        ICUUtilities.captureCamera(fragment, uri);
    }

    /**
     * The chooser keeps ICUUtilities' own title.
     */
    public static void chooseImageFromGallery(Fragment fragment, String title) {
        ICUUtilities.chooseImageFromGallary(fragment);
    }

    public static void displayLengthFile(String path) {
        Log.d(TAG, "length of " + path + ": " + new File(path).length());
    }
}
