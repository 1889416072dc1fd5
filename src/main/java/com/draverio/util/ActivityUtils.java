package com.draverio.util;

import android.app.Activity;

/**
 * ActivityUtils: activity state
 *
 */
public class ActivityUtils {

    /**
     * True when there is no activity (a detached fragment) or it is finishing.
     */
    public static boolean isFinish(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
