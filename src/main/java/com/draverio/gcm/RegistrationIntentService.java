package com.draverio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.draverio.sharepreferences.ManageSharedPreferences;
import com.google.android.gms.iid.InstanceID;

/**
 * Started by Gcm: gets the registration token for the sender id that Gcm stored, and hands it to
 * Gcm's token listener.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * The scope of a GCM token.
     */
    private static final String SCOPE_GCM = "GCM";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String senderId = ManageSharedPreferences.getString("PREFS_SENDER_ID");
            String token = InstanceID.getInstance(this).getToken(senderId, SCOPE_GCM);
            Gcm.getInstance().onTokenReceived(token);
        } catch (Exception e) {
            Log.e(TAG, "Token not received: " + e.getMessage());
        }
    }
}
