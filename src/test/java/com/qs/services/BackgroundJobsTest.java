/*
 * Runs the app's background jobs end to end under Robolectric against the test server. These jobs
 * are the sync that MainActivity starts, which uploads rows an older version left in SQLite, the
 * broadcasts that set the repeating check alarm and raise re-examination reminders, and push
 * messages handed to GCMService. Each test seeds local rows through DaoUtils with the helpers
 * below, and server records through Service calls. It then triggers one job and checks posted
 * notifications, local row counts and what the server returns, including the bytes of uploaded
 * files. freshProcess runs before every test so that static state from one test does not leak into
 * the next.
 */
package com.qs.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draverio.gcm.GCMService;
import com.draverio.notification.GcmNotification;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.WithServer;
import com.qs.application.ICUApplication;
import com.qs.broadcastreceiver.StartupLauncher;
import com.qs.database.BenhNhan;
import com.qs.database.Category;
import com.qs.database.DaoUtils;
import com.qs.database.HinhAnh;
import com.qs.database.KhamBenh;
import com.qs.fragments.BenhNhanFragment;
import com.qs.fragments.MainFragment;
import com.qs.fragments.NewsDetailFragment;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.CategoryData;
import com.qs.model.KhamBenhData;
import com.qs.model.KhamBenhResponse;
import com.qs.model.PatientData;
import com.qs.model.PatientResponse;
import com.qs.model.Response;
import com.qs.utilities.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The jobs the system runs (E1 to E5): sync of old local rows, the alarm, reminders and push messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends WithServer {

    private Application app;
    /**
     * Shadow of the system notification manager; size() and getNotification(id) read back what the
     * jobs posted.
     */
    private ShadowNotificationManager notifications;

    /** Statics a new process would start without: the shown screen, in-flight tags, the database handle, the notifier's context. */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // db is nulled before newInstance so the handle is set up anew for this test's application
        // rather than reused from an earlier test.
        DaoUtils.db = null;
        DaoUtils.newInstance(app);
        // gcmNotification is a private static field, so reflection clears it; a push in this test
        // then cannot reach an instance left over from the previous test.
        Field instance = GcmNotification.class.getDeclaredField("gcmNotification");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes content as UTF-8 into the app's project folder and returns the file, so a row can
     * point at a real path the sync can upload; an existing file of that name is overwritten.
     */
    private static File file(String name, String content) throws Exception {
        File file = new File(ICUApplication.PATH_FOLDER_PROJECT, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Counts the rows of one local table through the same database handle the app uses; the tests
     * use it to see which rows the sync removed.
     */
    private static long rows(String table) {
        return android.database.DatabaseUtils.queryNumEntries(DaoUtils.db, table);
    }

    /** A patient as an older version left it; diaChi holds the server id once uploaded. */
    private static long oldPatient(String name, String diaChi, long revisit, String noticeDays, File audio) {
        // revisit is the re-examination time in epoch millis (0 for none), noticeDays is stored in
        // the thuocDangDung field, and a null audio leaves benhSuUrl null; the result is the row
        // id from DaoUtils.insert.
        BenhNhan b = new BenhNhan();
        b.setTenBenhNhan(name);
        b.setSoDienThoai("0912345678");
        b.setSoGiuong("4");
        b.setDiaChi(diaChi);
        b.setNgayVaoKham(System.currentTimeMillis());
        b.setNgayKhamLai(revisit);
        b.setThuocDangDung(noticeDays);
        b.setBenhSuUrl(audio == null ? null : audio.getAbsolutePath());
        return DaoUtils.insert(BenhNhan.TABLE_NAME, b);
    }

    private static void oldKham(long patient, String note, String type, File audio) {
        // Adds one examination under patient at the current time; type is stored as given
        // (TYPE_KHAM or TYPE_CHUANDOAN in these tests) and audio may be null.
        KhamBenh k = new KhamBenh();
        k.setMaBenhNhan(patient);
        k.setNgayKham(System.currentTimeMillis());
        k.setNote(note);
        k.setType(type);
        k.setNoteAudio(audio == null ? null : audio.getAbsolutePath());
        DaoUtils.insert(KhamBenh.TABLE_NAME, k);
    }

    private static void oldCategoryWithImage(long patient, File image) {
        // Inserts one category on the xet_nghiem tab under the patient, then one image row in it
        // pointing at the image's absolute path; the long id from insert is cast to int for
        // setMaCategory.
        int category = (int) DaoUtils.insert(Category.TABLE_NAME, new Category(0, "X quang phổi", patient, "xet_nghiem", "", "", ""));
        HinhAnh h = new HinhAnh();
        h.setMaCategory(category);
        h.setMaBenhNhan(patient);
        h.setNgayThucHien(System.currentTimeMillis());
        h.setNote("Phim thẳng");
        h.setImageUrl(image.getAbsolutePath());
        DaoUtils.insert(HinhAnh.TABLE_NAME, h);
    }

    /** MainActivity starts the sync as it is created; the system then runs the IntentService until it stops itself. */
    private void sync() throws Exception {
        // The shadow application only records startService calls, so the next line takes that
        // recorded intent and the service is then driven by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent the way the system would; waitFor then polls
        // until the service reports that it stopped itself, which marks the end of its work.
        SyncDataService service = Robolectric.buildService(SyncDataService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static List<PatientData> serverPatients() throws Exception {
        // Reads the signed-in user's patients from the server with an empty keyword: page 1, up to
        // ten per page.
        Answer<Response<PatientResponse>> answer = new Answer<>();
        Service.searchPatient("", 1, 10, new TypeReference<Response<PatientResponse>>() {
        }, answer);
        return answer.success().getData().getData();
    }

    private static List<KhamBenhData> serverKham(long patient) throws Exception {
        // Reads the first page of up to ten server examinations for that server patient id.
        Answer<Response<KhamBenhResponse>> answer = new Answer<>();
        Service.getKhamBenh(patient, 1, 10, new TypeReference<Response<KhamBenhResponse>>() {
        }, answer);
        return answer.success().getData().getData();
    }

    private static List<CategoryData> serverCategories(long patient) throws Exception {
        // Reads the server categories of the xet_nghiem tab for that patient, each carrying its
        // images.
        Answer<Response<List<CategoryData>>> answer = new Answer<>();
        Service.getCategoryTheoBenhNhan(patient, "xet_nghiem", new TypeReference<Response<List<CategoryData>>>() {
        }, answer, "xet_nghiem");
        return answer.success().getData();
    }

    private static byte[] served(String path) throws Exception {
        // Downloads a relative path the server returned from its media host, so an uploaded file
        // can be compared byte for byte with what was written locally.
        try (InputStream in = new URL("https://app-server.example/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** E1: an old patient with its category, image and examination goes up with its files and leaves the local tables. */
    @Test
    public void syncSendsOldLocalRecordsWithTheirFilesAndEmptiesTheTables() throws Exception {
        signIn("sync@example.com");
        long patient = oldPatient("Phạm Văn Dũng", null, 0, null, file("benhsu.mp3", "benh su"));
        oldCategoryWithImage(patient, file("phoi.jpg", "jpeg phoi"));
        oldKham(patient, "Sốt cao", "TYPE_KHAM", file("kham.mp3", "ghi am kham"));

        // Child rows may still be leaving after the service has stopped, so the test polls until
        // all three child tables are empty.
        sync();
        waitFor(() -> rows("HinhAnh") + rows("Category") + rows("KhamBenh") == 0);
        // The patient row goes once no child is left: at the latest on the next start.
        sync();
        assertEquals(0, rows("BenhNhan"));

        List<PatientData> patients = serverPatients();
        // Exactly one server patient shows that the patient was not created twice across the two
        // sync runs.
        assertEquals(1, patients.size());
        assertEquals("Phạm Văn Dũng", patients.get(0).getTenBenhNhan());
        // Every uploaded file must come back with exactly the bytes written locally: the patient's
        // audio, the image and the examination audio.
        assertArrayEquals("benh su".getBytes(StandardCharsets.UTF_8), served(patients.get(0).getBenhSuAudioUrl()));
        List<CategoryData> categories = serverCategories(patients.get(0).getMaBenhNhan());
        assertEquals("X quang phổi", categories.get(0).getTenCategory());
        assertEquals("Phim thẳng", categories.get(0).getHinhAnhDatas().get(0).getNote());
        assertArrayEquals("jpeg phoi".getBytes(StandardCharsets.UTF_8), served(categories.get(0).getHinhAnhDatas().get(0).getImageUrl()));
        KhamBenhData kham = serverKham(patients.get(0).getMaBenhNhan()).get(0);
        assertEquals("Sốt cao", kham.getNote());
        assertArrayEquals("ghi am kham".getBytes(StandardCharsets.UTF_8), served(kham.getNoteAudioUrl()));
    }

    /** Offline nothing is sent and nothing leaves; a row that already holds its server id then sends only its children. */
    @Test
    public void syncSendsNothingOfflineAndOnlyChildrenOfAnUploadedPatient() throws Exception {
        signIn("uploaded@example.com");
        // The server record exists first; its id stored as text in diaChi marks the local row as
        // already uploaded, so the sync should attach the children to it instead of creating a
        // patient.
        long server = createPatient("Võ Thị Hoa", "2", 1).getMaBenhNhan();
        long patient = oldPatient("Võ Thị Hoa", String.valueOf(server), 0, null, null);
        oldKham(patient, "Đỡ sốt", "TYPE_KHAM", null);
        oldCategoryWithImage(patient, file("bung.jpg", "jpeg bung"));

        // While offline, all four local rows (patient, examination, category, image) must stay and
        // the server must receive no examination.
        network(false);
        sync();
        network(true);
        assertEquals(4, rows("BenhNhan") + rows("KhamBenh") + rows("Category") + rows("HinhAnh"));
        assertTrue(serverKham(server).isEmpty());

        sync();
        waitFor(() -> rows("HinhAnh") + rows("Category") + rows("KhamBenh") == 0);
        sync();
        assertEquals(0, rows("BenhNhan"));
        // Still one server patient: the already uploaded patient was not sent again.
        assertEquals(1, serverPatients().size());
        assertEquals("Đỡ sốt", serverKham(server).get(0).getNote());
        assertEquals("Phim thẳng", serverCategories(server).get(0).getHinhAnhDatas().get(0).getNote());

        // The category goes up but its picture, whose file is gone, does not: the patient row stays with them.
        long again = oldPatient("Võ Thị Hoa", String.valueOf(server), 0, null, null);
        // The image row points at a file that was never written, so only its category can reach
        // the server.
        oldCategoryWithImage(again, new File(ICUApplication.PATH_FOLDER_PROJECT, "gone.jpg"));
        sync();
        // waitFor polls until the server lists a second category under the same patient; idling
        // the main looper then lets posted work finish before the local counts are read.
        waitFor(() -> serverCategories(server).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows("HinhAnh"));
        assertEquals(1, rows("BenhNhan"));
    }

    /** E2: on boot, or on its own action, the five-minute check alarm is set. */
    @Test
    public void bootOrOwnActionSetsTheRepeatingCheckAlarm() {
        // Both actions are sent in turn. getNextScheduledAlarm removes the alarm it returns, so
        // the final assertNull proves each broadcast left exactly one alarm.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (String action : Arrays.asList(Intent.ACTION_BOOT_COMPLETED, StartupLauncher.ACTION_STARTUP_LAUNCHER)) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // 5 * 60 * 1000 = 300000 ms between repeats.
            assertEquals(5 * 60 * 1000, alarm.interval);
            assertEquals(StartupLauncher.ACTION_WAKEUP_MINUTE_CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
        }
    }

    /** E3: a re-examination inside its notice days gives one notification, once; its tap opens the upcoming patients. */
    @Test
    public void reminderNotifiesOnceAndItsTapOpensUpcomingPatients() throws Exception {
        signIn("reminder@example.com");
        // Tomorrow at 10:00 falls inside the two notice days stored with the first local patient;
        // the second local patient's date is four days later and so falls outside them.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        long patient = oldPatient("Đặng Văn Khoa", "", tomorrow.getTimeInMillis(), "2", null);
        oldKham(patient, "Viêm phổi", "TYPE_CHUANDOAN", null);
        oldPatient("Xa ngày", "", tomorrow.getTimeInMillis() + 4 * 86400000L, "2", null);
        // Server side there are three patients: one with a revisit date and a phone, one with a
        // revisit date and no phone set here, and one with no revisit date; only the first two
        // should show later.
        PatientData upcoming = createPatient("Đặng Văn Khoa", "5", 0);
        upcoming.setNgayKhamLai(tomorrow.getTimeInMillis());
        upcoming.setSoDienThoai("0912345678");
        Service.updatePatient(upcoming, new TypeReference<Response<PatientData>>() {
        }, new Answer<>());
        PatientData unreachable = createPatient("Lý Thị Mai", "7", 0);
        unreachable.setNgayKhamLai(tomorrow.getTimeInMillis());
        Service.updatePatient(unreachable, new TypeReference<Response<PatientData>>() {
        }, new Answer<>());
        createPatient("Không hẹn", "6", 1);

        // A single check must post exactly one notification, keyed by the local patient's row id.
        // Its text must carry the name, the phone, the TYPE_CHUANDOAN note and the date as
        // dd/MM/yyyy.
        app.sendBroadcast(new Intent(StartupLauncher.ACTION_WAKEUP_MINUTE_CHECK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification((int) patient);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        for (String part : Arrays.asList("Đặng Văn Khoa", "0912345678", "Viêm phổi", new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()))) {
            assertTrue(text, text.contains(part));
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.sendBroadcast(new Intent(StartupLauncher.ACTION_WAKEUP_MINUTE_CHECK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // Starting MainActivity with the saved intent of the notification's PendingIntent acts as
        // the tap. The activity must show BenhNhanFragment with the upcoming-patients box checked
        // and must start the sync service.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof BenhNhanFragment);
        assertTrue(((CheckBox) main.findViewById(R.id.cbShowNextPatients)).isChecked());
        ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
        // Only the two server patients with a revisit date appear, in this order; the one without
        // a revisit date is left out.
        waitFor(() -> names(list).equals(Arrays.asList("Đặng Văn Khoa", "Lý Thị Mai")));
        assertEquals(SyncDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The first is deleted: the row that then shows the next patient keeps no phone of the deleted one.
        assertEquals(View.VISIBLE, row(list, 0, 0).findViewById(R.id.tvContact).getVisibility());
        longPress(row(list, 0, 0));
        confirm();
        waitFor(() -> names(list).equals(Collections.singletonList("Lý Thị Mai")));
        // The remaining patient never had a phone set in this test, so the reused row must hide
        // its contact view.
        assertEquals(View.GONE, row(list, 0, 0).findViewById(R.id.tvContact).getVisibility());
    }

    /** The push service hands the message to GCMService; its relay reaches IcuGcmBroadcastReceiver. */
    private static void push(String json) {
        // The JSON goes under the message key. onMessageReceived is called directly on a created
        // GCMService, and idling the looper delivers the relay broadcast.
        Bundle data = new Bundle();
        data.putString("message", json);
        Robolectric.buildService(GCMService.class).create().get().onMessageReceived("sender", data);
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast sent must be addressed to this app's package.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    private Fragment tap(Notification notification) {
        // Starts MainActivity with the notification's saved intent as a tap would, and returns the
        // fragment then shown in flContent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** E4/E5: news opens that news; an added or updated patient opens that patient; a deleted one is named. */
    @Test
    public void pushMessagesShowNotificationsThatOpenTheirItem() throws Exception {
        signIn("push@example.com");
        PatientData patient = createPatient("Ngô Thị Em", "9", 1);

        push("{\"type\":\"tin_tuc\",\"id\":\"11\"}");
        // A news push with id 11 is expected as notification 200. Its tap must open
        // NewsDetailFragment with that item's title in tvHeader.
        waitFor(() -> notifications.getNotification(200) != null);
        NewsDetailFragment news = (NewsDetailFragment) tap(notifications.getNotification(200));
        assertEquals("Thở máy bảo vệ phổi trong ARDS", ((TextView) news.getActivity().findViewById(R.id.tvHeader)).getText().toString());

        for (String message : Arrays.asList("add_benh_nhan", "update_benh_nhan")) {
            // Add uses notification id 1 and update uses id 2. The expected text is the string
            // resource named like the message, formatted with the patient's name, and the tap must
            // open MainFragment filled with that patient.
            int id = message.startsWith("add") ? 1 : 2;
            push("{\"type\":\"benh_nhan\",\"id\":\"" + patient.getMaBenhNhan() + "\",\"message\":\"" + message + "\"}");
            waitFor(() -> notifications.getNotification(id) != null);
            Notification notification = notifications.getNotification(id);
            assertEquals(app.getString(app.getResources().getIdentifier(message, "string", app.getPackageName()), "Ngô Thị Em"),
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            MainFragment record = (MainFragment) tap(notification);
            assertEquals("Ngô Thị Em", ((TextView) record.getActivity().findViewById(R.id.etHoTen)).getText().toString());
        }

        // The delete push carries the name itself and is posted as notification 3. Its content
        // intent holds no extras, so a tap opens no patient record.
        push("{\"type\":\"benh_nhan\",\"id\":\"" + patient.getMaBenhNhan() + "\",\"message\":\"delete_benh_nhan\",\"name\":\"Ngô Thị Em\"}");
        Notification deleted = notifications.getNotification(3);
        assertEquals(app.getString(R.string.delete_benh_nhan, "Ngô Thị Em"), deleted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(deleted.contentIntent).getSavedIntent().getExtras());
    }

    /** A push without a stored login, or offline, shows nothing; the same push then shows once both are there. */
    @Test
    public void pushShowsNothingWithoutLoginOrNetwork() throws Exception {
        String news = "{\"type\":\"tin_tuc\",\"id\":\"12\"}";
        // With no stored login the first push posts nothing; after sign-in but while offline the
        // second posts nothing either, as the count of 0 shows.
        push(news);
        signIn("offline@example.com");
        network(false);
        push(news);
        assertEquals(0, notifications.size());
        network(true);
        // Back online, the same news push must now produce exactly one notification.
        push(news);
        waitFor(() -> notifications.size() == 1);
    }
}
