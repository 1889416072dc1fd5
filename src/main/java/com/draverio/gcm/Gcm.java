/*
 * Starts GCM registration once per process. initGcm builds the single instance, whose constructor
 * stores the sender id in shared preferences and starts RegistrationIntentService if Play Services
 * is available. onTokenReceived later hands the token to the stored listener.
 */
package com.draverio.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draverio.listener.TokenListener;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.utils.PlayServiceUtils;

public class Gcm {

    private static final String TAG = Gcm.class.getSimpleName();

    private static Gcm instance = null;
    private static TokenListener tokenListener;

    /**
     * Later calls are ignored, along with their sender id and listener, once an instance exists.
     */
    public static void initGcm(Context context, String gcm_sender_id, TokenListener tokenListener) {
        if (instance == null) {
            instance = new Gcm(context, gcm_sender_id, tokenListener);
        }
    }

    /**
     * Returns null until initGcm has run.
     */
    public static Gcm getInstance() {
        return instance;
    }

    public Gcm(Context context, String gcm_sender_id, TokenListener tokenListener) {
        // Static, so any Gcm built through this public constructor replaces the listener for all
        // instances.
        Gcm.tokenListener = tokenListener;
        ManageSharedPreferences.putString("PREFS_SENDER_ID", gcm_sender_id);

        if (PlayServiceUtils.isPlayServices(context)) {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        } else {
            Log.e(TAG, "PlayService Not Available");
        }
    }

    public Gcm onTokenReceived(String token) {
        if (tokenListener != null) tokenListener.onReceived(token);
        return this;
    }
}
