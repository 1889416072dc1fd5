/*
 * Stores the logged-in user as a JSON string in shared preferences and reads it back. It uses the
 * string accessors inherited from ManageSharedPreferences and Jackson for the conversion.
 */
package com.qs.application;

import android.util.Log;

import com.qs.model.UserResponse;
import com.draverio.jackson.JacksonUtils;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.StringUtils;

public class AppSharedPreferences extends ManageSharedPreferences {


    public static void putLogin(String key, UserResponse value) {
        try {
            if (value != null) {
                putString(key, JacksonUtils.writeValueToString(value));
            } else {
                // A null user is saved as an empty string, which getLogin treats as no user and
                // turns into null.
                putString(key, "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static UserResponse getLogin(String key) {
        UserResponse result = null;
        try {
            String json = getString(key);
            Log.e("json", "json:: " + key);
            // Returns null both for a missing or empty entry and when parsing throws, since the
            // exception is caught below.
            result = StringUtils.isEmpty(json) ? null : JacksonUtils.convertJsonToObject(UserResponse.class, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

}
