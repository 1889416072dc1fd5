package com.draverio.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's RequestQueue, made by initVolley when the application starts.
 */
public class VolleyUtils {

    /**
     * Uploads go through the same policy, so the timeout is generous. No retry: a repeated POST
     * would create the record twice.
     */
    private static final int TIME_OUT = 30000;

    private static RequestQueue requestQueue;

    public static void initVolley(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void setTimeOutVolley(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
