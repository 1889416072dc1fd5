package com.draverio.image;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;

/**
 * Camera and gallery pickers (request codes 100 and 101) and a file size log.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * The camera writes the picture to uri.
     */
    public static void captureCamera(Fragment fragment, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, 100);
    }

    /**
     * A chooser under the given title for any app that hands back an image.
     */
    public static void chooseImageFromGallery(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, title), 101);
    }

    public static void displayLengthFile(String path) {
        Log.d(TAG, "length of " + path + ": " + new File(path).length());
    }
}
