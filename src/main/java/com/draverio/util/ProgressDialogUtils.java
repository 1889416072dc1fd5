package com.draverio.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialogUtils: one loading dialog per instance
 *
 */
public class ProgressDialogUtils {

    private ProgressDialog progressDialog;

    public void showDialog(Context context, String message) {
        try {
            progressDialog = ProgressDialog.show(context, null, message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call when the dialog was never shown or is already dismissed.
     */
    public void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
