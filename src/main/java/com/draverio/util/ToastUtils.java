package com.draverio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * ToastUtils: show short toasts
 *
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * gravity is a Gravity constant; the toast keeps its default vertical offset.
     */
    public static void showToast(Context context, String message, int gravity) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, toast.getYOffset());
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
