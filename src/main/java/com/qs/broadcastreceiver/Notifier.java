/*
 * Broadcast receiver that scans all patients and, for each whose revisit date falls within its
 * reminder window, posts a system notification and marks the patient so it isn't reminded again.
 * onReceive selects the patients and saves the mark through BenhNhanDao. showNotification builds
 * the text from the patient's name, phone, first diagnosis record from KhamBenhDao and revisit
 * date, and attaches a MainActivity intent carrying the patient id. The mark lives in the
 * patient's DiUng field: a patient is considered only while that field is empty.
 */
package com.qs.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.annimon.stream.Stream;
import com.qs.dao.BenhNhanDao;
import com.qs.dao.KhamBenhDao;
import com.qs.database.BenhNhan;
import com.qs.database.KhamBenh;
import com.qs.fragments.BenhNhanFragment;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.utilities.ICUUtilities;
import com.draverio.logger.Logger;
import com.draverio.util.StringUtils;

import java.util.Calendar;
import java.util.List;

public class Notifier extends BroadcastReceiver {

    public static final String KEY_TIN_TUC = "key_tin_tuc";

    public static final String KEY_BENH_NHAN = "key_benh_nhan";

    private static final String TAG = Notifier.class.getSimpleName();

    public static void showNotification(Context context, BenhNhan benhNhanEntity) {

        if (benhNhanEntity != null) {
            try {
                // Parts are joined with HTML breaks, and Html.fromHtml later turns the markup into
                // plain text with line breaks for the notification.
                String lineBreak = "<br/>";
                String message = context.getString(R.string.benh_nhan_notification);

                message += " " + benhNhanEntity.getTenBenhNhan();

                if (!StringUtils.isEmpty(benhNhanEntity.getSoDienThoai())) {
                    message += lineBreak + context.getString(R.string.lien_he_notification);
                    message += " " + benhNhanEntity.getSoDienThoai();
                }

                List<KhamBenh> khamBenhEntities = KhamBenhDao.getKhamBenhEntities(benhNhanEntity.getMaBenhNhan(),
                        KhamBenh.TYPE_CHUANDOAN);
                // Only the first diagnosis record is used, and only if its note is non-empty.
                if (khamBenhEntities != null && khamBenhEntities.size() > 0) {
                    KhamBenh khamBenhEntity = khamBenhEntities.get(0);
                    if (khamBenhEntity != null && !StringUtils.isEmpty(khamBenhEntity.getNote())) {
                        message += lineBreak + context.getString(R.string.chan_doan_notification);
                        message += " " + khamBenhEntity.getNote();
                    }
                }
                message += lineBreak + context.getString(R.string.lich_kham_lai_notification);
                message += " " + ICUUtilities.convertNumberDateTimeToString(benhNhanEntity.getNgayKhamLai());

                Intent intent = new Intent(context, MainActivity.class);
                // A unique data URI makes each intent differ under Intent.filterEquals, so
                // PendingIntent lookup does not return one built for an earlier notification.
                intent.setData(Uri.parse("content://" + System.currentTimeMillis()));


                Bundle bundle = new Bundle();

                bundle.putLong(BenhNhanFragment.KEY_SHOW_NEXT_PATIENTS, benhNhanEntity.getMaBenhNhan());

                intent.putExtras(bundle);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The patient id, narrowed to int, is both the PendingIntent request code and the
                // notification id, so a newer reminder for the same patient replaces the older
                // one.
                int requestId = (int) benhNhanEntity.getMaBenhNhan();

                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                Notification notification;
                builder.addExtras(bundle);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_logo);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(context.getString(R.string.app_name));
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(Html.fromHtml(message).toString());

                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message).toString()));
                builder.setDefaults(Notification.DEFAULT_ALL);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = builder.build();
                notificationManager.notify(requestId, notification);
            } catch (Exception ex) {
                Logger.e(TAG , ex.getMessage());
            }
        }
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Log.e("Notifier", "Notifier");
            final List<BenhNhan> patientList = BenhNhanDao.getBenhNhanEntities();
            if (patientList != null && patientList.size() > 0) {
                // Captured once so that every patient is compared against the same instant.
                final Calendar calendarCurrent = Calendar.getInstance();
                Stream.of(patientList).forEach(benhNhan -> {
                    try {
                        // Requires a revisit date, an empty DiUng (not yet notified) and a
                        // positive reminder day count.
                        if (benhNhan.getNgayKhamLai() > 0 && StringUtils.isEmpty(benhNhan.getDiUng()) && benhNhan.getSoNgayThongBao() > 0) {
                            // Reminder lead time in minutes; for example, soNgayThongBao of 2
                            // gives 2 * 24 * 60 = 2880.
                            final long leadWindowMinutes = (benhNhan.getSoNgayThongBao() * 24 * 60);
                            Log.e("MINUTE", "MINUTE:: " + leadWindowMinutes);

                            // Minutes left until the revisit, negative once it has passed. With
                            // the revisit 30 hours away, minute is 1800, which is within 2880, so
                            // a notification is sent.
                            long minute = (benhNhan.getNgayKhamLai() - calendarCurrent.getTimeInMillis()) / 1000 / 60;
                            Log.e("minute", "minute:: " + minute);

                            // Whole days remaining, raised to at least 1; the value is only
                            // logged.
                            long day = (minute / 60 / 24);
                            if (day < 1) {
                                day = 1;
                            }
                            Log.e("day", "day:: " + day);

                            // Revisits already past are skipped, as are ones farther ahead than
                            // the reminder window.
                            if (minute <= leadWindowMinutes && minute >= 0) {
                                Log.e("Notifier", "patientData:: " + benhNhan);
                                // show notification.
                                showNotification(context, benhNhan);
                                // the time of notification marks the patient as already notified
                                benhNhan.setDiUng(String.valueOf(System.currentTimeMillis()));
                                BenhNhanDao.update(benhNhan);

                            }
                        }
                    } catch (Exception ex) {
                        // A failure for one patient is logged and the loop moves on to the next.
                        Logger.e(TAG, ex.getMessage());
                    }
                });
            } else {
                Log.e(TAG, "Khong co benh nhan trong danh sach!");
            }

        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
