/*
 * Stand-in for the GCM message service of Google Play services
 * (com.google.android.gms.gcm.GcmListenerService), which no package registry serves. Push delivery
 * is not rebuilt: a subclass gets each message in onMessageReceived(from, data), which here only a
 * direct call reaches.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
