package com.draverio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * KeyboardUtils: hide the soft keyboard
 *
 */
public class KeyboardUtils {

    /**
     * Keeps the soft keyboard closed when the window gets focus.
     */
    public static void dontShowKeyboardActivity(Activity activity) {
        try {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void hideKeyboard(View view, Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideKeyboard(view, activity);
    }

    /**
     * Hides the keyboard of the focused view; nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                hideKeyboard(view, activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
