/*
 * Turns an incoming push payload into a system notification for news or patient changes. onReceive
 * takes the "message" string from the "bundle" extra and parses it as JSON into a GcmModel. It
 * acts only when a network is available and a user response is cached. For type "tin_tuc" it
 * fetches the news item by id and shows a notification that opens MainActivity with that item. For
 * type "benh_nhan" it fetches the patient, except for a delete, then hands off to
 * showNotificationBenhNhan. Exceptions at every stage are printed and swallowed, so a bad payload
 * just produces no notification.
 */
package com.qs.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.application.ICUApplication;
import com.qs.broadcastreceiver.Notifier;
import com.qs.datamodel.GcmModel;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.NewsModel;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Service;
import com.draverio.jackson.JacksonUtils;
import com.draverio.network.NetworkUtils;
import com.draverio.notification.GcmNotification;
import com.draverio.util.NumberUtils;

public class IcuGcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = IcuGcmBroadcastReceiver.class.getSimpleName();
    /**
     * Extra name under which the push payload Bundle arrives in the received intent.
     */
    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_FROM = "from";
    public static final String ACTION_FILTER = "com.draverio.GcmBroadcastReceiver";
    /**
     * These three message values select the patient action, double as names of string resources
     * for the notification text, and pick notification ids 1, 2 and 3.
     */
    public static final String ADD_BENH_NHAN = "add_benh_nhan";
    public static final String DELETE_BENH_NHAN = "delete_benh_nhan";
    public static final String UPDATE_BENH_NHAN = "update_benh_nhan";
    /**
     * Used as both the pending-intent request code and the notification id, so each new news
     * notification replaces the previous one instead of stacking.
     */
    private static final int SHOW_TIN_TUC = 200;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // A missing extra leaves bundle null, and the toString call below then throws; the
            // outer catch turns that into a silently ignored broadcast.
            final Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            Log.e("bundle", "bundle:: " + bundle.toString());
            final String message = bundle.getString("message");
            Log.e("message", "message:: " + message);
            final GcmModel gcmModel = JacksonUtils.convertJsonToObject(GcmModel.class, message);
            Log.e("gcmModel", "gcmModel:: " + gcmModel);

            // Offline, or with no cached user response, the message is dropped: no request is sent
            // and nothing is shown.
            if (NetworkUtils.isNetworkAvailable(context) && ICUApplication.getUserResponse() != null) {

                // Types are matched case-insensitively; any type other than the two handled here
                // falls through and does nothing.
                if (gcmModel.getType().equalsIgnoreCase("tin_tuc")) {
                    Log.e("GcmModel.TYPE_TIN_THUC", "GcmModel.TYPE_TIN_THUC");
                    // The anonymous TypeReference subclass keeps the full generic type
                    // Response<NewsModel> available for JSON deserialization of the reply.
                    Service.requestNewsDetails(NumberUtils.convertStringToInteger(gcmModel.getId()), new TypeReference<Response<NewsModel>>() {
                    }, new ResponseListener<Response<NewsModel>>() {

                        @Override
                        public void onSuccess(Response<NewsModel> response) {
                            try {
                                // Show notification news
                                if (response != null && response.getData() != null) {
                                    Log.e("response TYPE_TIN_THUC", "response:: " + response);
                                    final Intent intentNotification = new Intent(context, MainActivity.class);
                                    // MainActivity finds the fetched news item under
                                    // Notifier.KEY_TIN_TUC when the notification is tapped.
                                    intentNotification.putExtra(Notifier.KEY_TIN_TUC, response.getData());
                                    // NEW_TASK is required to start an activity from a receiver
                                    // context, and CLEAR_TASK drops any existing task so
                                    // MainActivity starts fresh.
                                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    // FLAG_UPDATE_CURRENT replaces the extras of an existing
                                    // pending intent with the same request code, so a tap opens
                                    // the latest news rather than a stale one.
                                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, SHOW_TIN_TUC, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                                    final Notification notification = GcmNotification.getInstance(context).generate(
                                            pendingIntent, R.mipmap.ic_launcher, context.getString(R.string.app_name), response.getData().getName(), response.getData().getName(), true);
                                    GcmNotification.getInstance(context).show(SHOW_TIN_TUC, notification);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                } else if (gcmModel.getType().equalsIgnoreCase("benh_nhan")) {
                    Log.e("GcmModel.TYPE_BENH_NHAN", "GcmModel.TYPE_BENH_NHAN");
                    // For a delete no patient is fetched; the notification text is built from the
                    // name carried in the payload.
                    if (!gcmModel.getMessage().equalsIgnoreCase(DELETE_BENH_NHAN)) {
                        Service.getPatientById(NumberUtils.convertStringToInteger(gcmModel.getId()), new TypeReference<Response<PatientData>>() {
                        }, new ResponseListener<Response<PatientData>>() {

                            @Override
                            public void onSuccess(final Response<PatientData> response) {
                                try {
                                    // Show notification
                                    showNotificationBenhNhan(context, gcmModel, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    } else {
                        showNotificationBenhNhan(context, gcmModel, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the patient notification. Add and update need a fetched patient and return
     * silently without one. Delete uses the payload name. The text comes from a string resource
     * whose name equals the message, e.g. "update_benh_nhan", formatted with the patient name. If
     * no such resource exists, getIdentifier yields 0, getString throws, and the catch suppresses
     * the notification.
     */
    private void showNotificationBenhNhan(Context context, GcmModel gcmModel, Response<PatientData> response) {
        try {
            String notificationText = "";
            final Intent intentNotification = new Intent(context, MainActivity.class);
            if (!gcmModel.getMessage().equalsIgnoreCase(DELETE_BENH_NHAN)) {
                if (response == null || response.getData() == null) {
                    return;
                }
                Log.e("response TYPE_BENH_NHAN", "response:: " + response);
                // Only add and update attach the patient to the launch intent; a delete opens
                // MainActivity with no patient extra.
                intentNotification.putExtra(Notifier.KEY_BENH_NHAN, response.getData());
                notificationText = String.format(context.getString(context.getResources().getIdentifier(gcmModel.getMessage(), "string", context.getPackageName())), response.getData().getTenBenhNhan());
            } else {
                notificationText = String.format(context.getString(context.getResources().getIdentifier(gcmModel.getMessage(), "string", context.getPackageName())), gcmModel.getName());
            }
            intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code and notification id: add gives 1, update gives 2, and anything else, in
            // practice delete, gives 3. Each action kind thus keeps one notification slot that
            // newer messages of that kind overwrite.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    gcmModel.getMessage().equalsIgnoreCase(ADD_BENH_NHAN) ? 1 : (gcmModel.getMessage().equalsIgnoreCase(UPDATE_BENH_NHAN) ? 2 : 3), intentNotification,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = GcmNotification.getInstance(context).generate(
                    pendingIntent, R.mipmap.ic_launcher, context.getString(R.string.app_name), notificationText, notificationText, true);
            GcmNotification.getInstance(context).show(
                    gcmModel.getMessage().equalsIgnoreCase(ADD_BENH_NHAN) ? 1 : (gcmModel.getMessage().equalsIgnoreCase(UPDATE_BENH_NHAN) ? 2 : 3), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
