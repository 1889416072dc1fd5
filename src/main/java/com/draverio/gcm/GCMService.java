/*
 * Receives incoming GCM messages and passes the sender and payload on to GcmBroadcastReceiver
 * through an app-local broadcast.
 */
package com.draverio.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Any exception while building or sending the relay is printed and dropped, so that
        // message is lost without notice.
        try {
            Log.e("onMessageReceived", "onMessageReceived:: data:: " + data + ", from:: " + from);
            // Relays each message as a broadcast kept inside this app; GcmBroadcastReceiver reads
            // the payload back under KEY_BUNDLE.
            Intent bufferIntent = new Intent(GcmBroadcastReceiver.ACTION_FILTER);
            bufferIntent.setPackage(getPackageName());
            bufferIntent.putExtra(GcmBroadcastReceiver.KEY_FROM, from);
            bufferIntent.putExtra(GcmBroadcastReceiver.KEY_BUNDLE, data);
            sendBroadcast(bufferIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
