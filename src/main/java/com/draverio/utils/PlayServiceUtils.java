package com.draverio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServiceUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * True when the Google Play services package is installed on the device.
     */
    public static boolean isPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
