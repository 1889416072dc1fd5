package com.draverio.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store of string settings; setNameSharedPreferences and newInstance bind it once at start.
 */
public class ManageSharedPreferences {

    private static String nameSharedPreferences;
    private static SharedPreferences sharedPreferences;

    public static void setNameSharedPreferences(String name) {
        nameSharedPreferences = name;
    }

    public static void newInstance(Context context) {
        sharedPreferences = context.getSharedPreferences(nameSharedPreferences, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is stored under key.
     */
    public static String getString(String key) {
        return sharedPreferences.getString(key, null);
    }
}
