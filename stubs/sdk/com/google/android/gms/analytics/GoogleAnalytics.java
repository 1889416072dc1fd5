/*
 * Stand-in for Google Analytics of Google Play services
 * (com.google.android.gms.analytics.GoogleAnalytics), which no package registry serves. Analytics
 * are not rebuilt: the reports are accepted, nothing is collected or sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
