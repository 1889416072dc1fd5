/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no package registry
 * serves. Analytics are not rebuilt: init only accepts the call, nothing is collected or sent.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
