/*
 * Receives the in-app broadcast sent by GCMService and logs the message bundle it carries.
 */
package com.draverio.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    // Action filter
    public static final String ACTION_FILTER = "com.draverio.GcmBroadcastReceiver";


    // Extras
    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_FROM = "from";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The bundle is null if the extra is missing, and the log then prints null rather than
            // failing.
            Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            Log.e("bundle", "bundle:: " + bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
