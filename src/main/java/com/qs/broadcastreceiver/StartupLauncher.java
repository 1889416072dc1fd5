/*
 * Receiver that, when it gets any broadcast, schedules a repeating wake-up alarm that broadcasts
 * ACTION_WAKEUP_MINUTE_CHECK every MINUTELY_CHECK minutes. startBroadcastReceiver sends the
 * implicit broadcast that starts this scheduling.
 */
package com.qs.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draverio.logger.Logger;

import java.util.concurrent.TimeUnit;

public class StartupLauncher extends BroadcastReceiver {

    public static final String ACTION_STARTUP_LAUNCHER = "com.qs.STARTUP_LAUNCHER";

    public static final String ACTION_WAKEUP_MINUTE_CHECK = "com.qs.MINUTELY_CHECK";

    private final int MINUTELY_CHECK = 5; // 5 minutes.

    private static final int REQUEST_CODE = 1; // request code for pending intent.

    private static final int FLAGS = 0; // flags for pending intent.

    private static final String TAG = StartupLauncher.class.getSimpleName();


    public static void startBroadcastReceiver(Context context) {
        final Intent intent = new Intent(ACTION_STARTUP_LAUNCHER);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            final AlarmManager alarmManager = (AlarmManager) ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            final Intent intentWakeup = new Intent(ACTION_WAKEUP_MINUTE_CHECK);

            // The same request code and intent are used each time, so scheduling again matches the
            // existing PendingIntent and replaces the earlier alarm instead of adding another.
            final PendingIntent wakeupPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), REQUEST_CODE, intentWakeup, FLAGS);

            // A trigger time in the past makes the alarm fire at once and then again after each
            // interval.
            final long triggerAt = 0; // start now!

            // The interval of 5 minutes converts to 300000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, TimeUnit.MILLISECONDS.convert(MINUTELY_CHECK, TimeUnit.MINUTES), wakeupPendingIntent);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
