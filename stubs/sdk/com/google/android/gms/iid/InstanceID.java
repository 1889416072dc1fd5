/*
 * Stand-in for the Instance ID API of Google Play services (com.google.android.gms.iid.InstanceID),
 * which no package registry serves. The id of this install is a random UUID kept in the app's own
 * SharedPreferences; a token is derived from that id, the sender id and the scope, so it stays the
 * same for them until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String senderId, String scope) {
        String name = id + "|" + senderId + "|" + scope;
        return id + ":" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
