/*
 * Wraps the runtime permission flow: it checks grants, asks for permissions either directly or
 * after a rationale dialog, and opens the app's system settings page. Requests are asynchronous,
 * and their results arrive in the Activity's permission-result callback with the request code
 * passed here. So a false from checkPermission, or a true from requestPermission, means a request
 * may be pending, not that access was denied.
 */
package com.draverio.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.draverio.util.DialogUtils;

public class PermissionUtils {
    /**
     * Request code that callers can pass; it is returned with the answer in the permission-result
     * callback.
     */
    public static final int REQUEST_CODE_PERMISSION = 123;
    
    /**
     * Only perm decides whether access is already granted; perms is the whole set requested when
     * it is not.
     */
    public static boolean checkPermission(final Activity context, String perm, final String[] perms, final int requestCodePermission, int logo, String title, String message, String buttonOk, String buttonCancel) {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(context, perm);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // When a rationale should be shown, the dialog appears first and the request is
                // made only on the positive button; cancelling requests nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, perm)) {
                    DialogUtils.confirmBox(context, logo, title, message, buttonOk, buttonCancel,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(context, perms, requestCodePermission);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(context, perms, requestCodePermission);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached whenever perm is missing, whether a dialog or a request was issued, and on any
        // exception.
        return false;
    }

    /**
     * Returns true only on API 23 or later, with non-null arguments and at least one permission
     * missing, once the request has been sent. Below API 23 nothing is requested.
     */
    public static boolean requestPermission(Activity context, int requestCodePermission, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context != null && permissions != null) {
                    if (!hasPermissions(context, permissions)) {
                        ActivityCompat.requestPermissions(context, permissions, requestCodePermission);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Answers false at the first ungranted permission. Below API 23, with null arguments, or on an
     * exception, it answers true. Example: with CAMERA granted and LOCATION denied, it logs
     * LOCATION and returns false.
     */
    public static  boolean hasPermissions(Activity context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context != null && permissions != null) {
                    for (String permission : permissions) {
                        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            Log.e("hasPermissions", "hasPermissions:: false, permission:: " + permission);
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void goToSettingApplication(Context context)
    {
        // Opens this app's details screen through its package URI; if no activity handles that, it
        // falls back to the general list of applications.
        try {
            context.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
            context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }
}
