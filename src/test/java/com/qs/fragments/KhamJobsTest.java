/*
 * Drives the Khám tab of a patient's record under Robolectric and checks each change in the views
 * and in the data read back through Service. Tests sign in, create a patient, may seed
 * examinations with addKham, and open the tab through an activity intent that carries the patient.
 * Recording follows a fixed order: recorder() routes bind calls to a created RecordService, the
 * first tap produces the intent that is then bound by hand, bytes are written to the service's
 * file path, and a second tap stops. Playback is checked by registering media info for a cache
 * file, waiting until PlayerUtils plays the server path, then comparing the cached bytes with the
 * recorded ones.
 */
package com.qs.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.WithServer;
import com.qs.dialog.KhamViewPageDialog;
import com.qs.dialog.ThemLanKhamDialog;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.KhamBenhData;
import com.qs.model.KhamBenhResponse;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.services.RecordService;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.qs.utilities.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * The Khám tab of a patient's record, opened as a push tap opens it, against the replacement server. The test
 * plays the devices: the system binding RecordService, the microphone writing its file, the media player's data.
 */
@RunWith(RobolectricTestRunner.class)
public class KhamJobsTest extends WithServer {

    /**
     * Used for string resources, shadow service binding, the started-service queue and the cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private KhamFragment openKhamTab(PatientData patient) {
        // The patient goes in as the key_benh_nhan extra, so the activity opens that patient's
        // record rather than the patient list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("key_benh_nhan", patient)).setup().get();
        // Idling before and after the tap lets the activity's fragment, then the tab's child
        // fragments, attach before the lookup.
        idle();
        activity.findViewById(R.id.imv_kham).performClick();
        idle();
        // KhamFragment sits in the child fragment manager of the fragment in flContent, not in the
        // activity's manager.
        return find(activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getChildFragmentManager()
                .getFragments(), KhamFragment.class);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        // Only resumed fragments count, so an earlier dialog that is still listed but no longer
        // resumed is skipped; if several match, the first in list order wins, and none fails the
        // test with the type's simple name.
        for (Fragment f : fragments) if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part for RecordService: the service's binder goes to the app. */
    private ServiceController<RecordService> recorder() {
        // create() runs only onCreate; the service is never started here, and the tests bind it by
        // hand from the app's own intent.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class).create();
        // Any bind for this component receives a binder of this same service instance, so the app
        // and the test see one recorder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                recorder.get().new RecordBinder());
        // Drops earlier started-service records so getNextStartedService returns the intent from
        // the coming tap, not one left from an earlier recording.
        shadowOf(app).clearStartedServices();
        return recorder;
    }

    /** Taps record (the app's bind intent goes to onBind), lets the microphone write the file, then taps stop. */
    private byte[] record(View button, String sound) throws Exception {
        ServiceController<RecordService> recorder = recorder();
        button.performClick();
        // Binding with the exact intent the tap produced gives the service what the app sent;
        // after idling the service must report it is recording.
        recorder.withIntent(shadowOf(app).getNextStartedService()).bind();
        idle();
        assertTrue(recorder.get().isRecording());
        byte[] audio = sound.getBytes(StandardCharsets.UTF_8);
        // Writes the given text's UTF-8 bytes at the path the service records to, so whatever is
        // uploaded after stop is exactly these bytes.
        Files.write(new File(recorder.get().getFilePath()).toPath(), audio);
        // The second tap stops the recording; the bytes are returned for comparison with later
        // playback.
        button.performClick();
        assertFalse(recorder.get().isRecording());
        return audio;
    }

    /** Taps play: the audio at the server path is downloaded into the cache file and played; a second tap stops. */
    private static void playOnce(View button, String path, File cache, byte[] audio) throws Exception {
        // ShadowMediaPlayer plays only data sources it has info for; registering the cache path
        // with a 1000 ms duration and no preparation delay lets playback start as soon as the file
        // is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        button.performClick();
        // isPlaying with the server path shows this entry is the one playing; only then is the
        // downloaded cache file compared byte for byte.
        waitFor(() -> PlayerUtils.getInstance().isPlaying(path));
        assertArrayEquals(audio, Files.readAllBytes(cache.toPath()));
        button.performClick();
        // The second tap must leave nothing playing, so the next playOnce starts clean.
        assertFalse(PlayerUtils.getInstance().isPlaying());
    }

    private static PatientData serverPatient(long id) throws Exception {
        Answer<Response<PatientData>> answer = new Answer<>();
        // Reads the patient from the server rather than from the screen, so assertions check what
        // was stored.
        Service.getPatientById(id, new TypeReference<Response<PatientData>>() {
        }, answer);
        return answer.success().getData();
    }

    /** Newest first, as the server gives them. */
    private static List<KhamBenhData> serverKham(long patient) throws Exception {
        Answer<Response<KhamBenhResponse>> answer = new Answer<>();
        // Page 1 with 10 entries covers the few entries these tests create, so index 0 is the
        // newest and index 1 the one before it.
        Service.getKhamBenh(patient, 1, 10, new TypeReference<Response<KhamBenhResponse>>() {
        }, answer);
        return answer.success().getData().getData();
    }

    /** Adds an examination or diagnosis as SyncDataService does, with a recording when one is given. */
    private static long addKham(long patient, String type, int dayOfMarch, String note, File audio) throws Exception {
        Calendar date = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so the stored time is exactly
        // 08:00 on the given day and the shown headers can be compared as text.
        date.clear();
        date.set(2024, Calendar.MARCH, dayOfMarch, 8, 0);
        KhamBenhData k = new KhamBenhData();
        k.setMaBenhNhan(patient);
        k.setType(type);
        k.setNgayKham(date.getTimeInMillis());
        k.setNote(note);
        // With no file, no recording path is set, so the entry is created without audio.
        k.setRecordFilePath(audio == null ? null : audio.getAbsolutePath());
        Answer<Response<Integer>> answer = new Answer<>();
        Service.addKhamBenh(k.convertToMap(), k.convertToFileMap(), new TypeReference<Response<Integer>>() {
        }, answer, null);
        // The server's reply carries the new entry's id.
        return answer.success().getData();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rowNote(ListView list) {
        // Null unless exactly one row is laid out, so waits on it keep retrying until the list has
        // loaded its single row.
        return list.getChildCount() == 1 ? text(list.getChildAt(0), R.id.txt_mota) : null;
    }

    /** Taps the count to open KhamViewPageDialog, which shows one page per examination. */
    private KhamViewPageDialog openViewer(KhamFragment kham, int count) throws Exception {
        // For example, after two examinations the count text must equal so_lan_kham formatted with
        // 2 before the tap, so the viewer opens on loaded data.
        waitFor(() -> app.getString(R.string.so_lan_kham, count).equals(kham.txtSoLanKham.getText().toString()));
        kham.txtSoLanKham.performClick();
        idle();
        // The viewer is added to the same fragment manager as KhamFragment.
        KhamViewPageDialog viewer = find(kham.getFragmentManager().getFragments(), KhamViewPageDialog.class);
        // Right after opening, the adapter may still be null, so the count is checked only once it
        // exists.
        waitFor(() -> viewer.viewPagerKhamBenh.getAdapter() != null && viewer.viewPagerKhamBenh.getAdapter().getCount() == count);
        return viewer;
    }

    /** The viewer's page that shows this note. */
    private static View page(KhamViewPageDialog viewer, String note) {
        ViewPager pager = viewer.viewPagerKhamBenh;
        // Only pages attached as children are searched, and their order need not match page order,
        // so a page is found by its note; a detached page gives null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (note.equals(text(pager.getChildAt(i), R.id.txt_mota))) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void historyTextIsSavedToServer() throws Exception {
        signIn("an@example.com");
        PatientData patient = createPatient("Nguyễn Văn An", "4", 1);
        KhamFragment kham = openKhamTab(patient);
        kham.edtTienSu.setText("Tăng huyết áp");
        kham.edtThuocDangSuDung.setText("Amlodipin 5 mg");
        kham.edtDiUng.setText("Penicillin");
        kham.edtBenhSu.setText("Sốt 3 ngày");
        kham.btnLuu.performClick();
        // A successful save is seen through the toast text, and only then is the patient fetched
        // from the server.
        waitFor(() -> app.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        PatientData saved = serverPatient(patient.getMaBenhNhan());
        assertEquals("Tăng huyết áp", saved.getTienSu());
        assertEquals("Amlodipin 5 mg", saved.getThuocDangDung());
        assertEquals("Penicillin", saved.getDiUng());
        assertEquals("Sốt 3 ngày", saved.getBenhSu());

        // Removed elsewhere: the failed save says so and lets go of the screen.
        Answer<Response<Integer>> removed = new Answer<>();
        Service.deletePatient(patient.getMaBenhNhan(), new TypeReference<Response<Integer>>() {
        }, removed);
        removed.success();
        kham.btnLuu.performClick();
        waitFor(() -> app.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyAudioIsRecordedPlayedAndDeleted() throws Exception {
        signIn("binh@example.com");
        PatientData patient = createPatient("Trần Thị Bình", "5", 1);
        KhamFragment kham = openKhamTab(patient);
        byte[] audio = record(kham.btnRecordBenhSu, "#!AMR bệnh sử");
        // Upload runs in the background: first the server must report an audio URL, then the tab
        // must show the delete button.
        waitFor(() -> serverPatient(patient.getMaBenhNhan()).getBenhSuAudioUrl() != null);
        waitFor(() -> kham.btnDeleteRecordBenhSu.getVisibility() == View.VISIBLE);

        // Downloaded audio for the patient's history is cached at the path built from "BenhNhan"
        // and the patient id; playOnce compares that file.
        File cache = new File(ICUUtilities.getFileSaveAudio("BenhNhan", patient.getMaBenhNhan()));
        // Once audio exists, the same record button plays it.
        playOnce(kham.btnRecordBenhSu, serverPatient(patient.getMaBenhNhan()).getBenhSuAudioUrl(), cache, audio);

        kham.btnDeleteRecordBenhSu.performClick();
        // Answers the confirmation that the delete asks for.
        confirm();
        waitFor(() -> serverPatient(patient.getMaBenhNhan()).getBenhSuAudioUrl() == null);
        waitFor(() -> kham.btnDeleteRecordBenhSu.getVisibility() == View.GONE);

        // A new recording after the delete is played into the same cache path, so the byte compare
        // shows the old cached audio was replaced.
        byte[] again = record(kham.btnRecordBenhSu, "#!AMR bệnh sử mới");
        waitFor(() -> kham.btnDeleteRecordBenhSu.getVisibility() == View.VISIBLE);
        playOnce(kham.btnRecordBenhSu, serverPatient(patient.getMaBenhNhan()).getBenhSuAudioUrl(), cache, again);
    }

    @Test
    public void latestExaminationAndDiagnosisShownWithCounts() throws Exception {
        signIn("cuong@example.com");
        long patient = createPatient("Lê Văn Cường", "6", 1).getMaBenhNhan();
        // Examinations on days 10 and 12 and a diagnosis on day 11: the list must show the day-12
        // examination, with counts of 2 examinations and 1 diagnosis.
        addKham(patient, "TYPE_KHAM", 10, "Khám lần 1", null);
        addKham(patient, "TYPE_KHAM", 12, "Khám lần 2", null);
        addKham(patient, "TYPE_CHUANDOAN", 11, "Viêm phổi", null);
        KhamFragment kham = openKhamTab(serverPatient(patient));
        waitFor(() -> rowNote(kham.lvChanDoan) != null);
        assertEquals("Khám lần 2", rowNote(kham.lvKhamBenh));
        assertEquals("12/03/2024 08:00", text(kham.lvKhamBenh.getChildAt(0), R.id.txt_header));
        assertEquals("Viêm phổi", rowNote(kham.lvChanDoan));
        assertEquals(app.getString(R.string.so_lan_kham, 2), kham.txtSoLanKham.getText().toString());
        assertEquals(app.getString(R.string.so_lan_chan_doan, 1), kham.txtSoLanChanDoan.getText().toString());
    }

    /** ThemLanKhamDialog adds an examination (picked date, note, recording) and a diagnosis, then edits it. */
    @Test
    public void examinationAndDiagnosisAddedAndEdited() throws Exception {
        signIn("dung@example.com");
        PatientData patient = createPatient("Phạm Thị Dung", "8", 1);
        KhamFragment kham = openKhamTab(patient);
        // A count of 0 shows the tab has loaded before the add dialog is opened.
        waitFor(() -> app.getString(R.string.so_lan_kham, 0).equals(kham.txtSoLanKham.getText().toString()));

        kham.btnThemLanKham.performClick();
        idle();
        ThemLanKhamDialog dialog = find(kham.getFragmentManager().getFragments(), ThemLanKhamDialog.class);
        assertEquals(app.getString(R.string.frm_kham_themlankham), dialog.tvTitle.getText().toString());
        // Tapping the date field opens a picker dialog; its date and time are set, then confirmed
        // with btn_dongy.
        dialog.txtNgaykham.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2024, Calendar.JANUARY, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(30);
        picker.findViewById(R.id.btn_dongy).performClick();
        dialog.edtMota.setText("Khám vào viện");
        // This first recording is a local draft and is not sent to the server.
        record(dialog.btnRecord, "#!AMR nháp");
        idle();
        // The local recording plays from its file; its delete drops it before anything is sent.
        File draft = ICUUtilities.getFile(patient.getMaBenhNhan(), "Audio", "").listFiles()[0];
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(draft.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        dialog.btnRecord.performClick();
        waitFor(() -> PlayerUtils.getInstance().isPlaying(draft.getAbsolutePath()));
        dialog.btnRecord.performClick();
        // Deleting the draft and confirming must hide its delete button.
        dialog.btnDeleteRecord.performClick();
        confirm();
        idle();
        assertEquals(View.GONE, dialog.btnDeleteRecord.getVisibility());
        // OK while still recording: the entry goes with that recording.
        ServiceController<RecordService> recorder = recorder();
        dialog.btnRecord.performClick();
        recorder.withIntent(shadowOf(app).getNextStartedService()).bind();
        idle();
        Files.write(new File(recorder.get().getFilePath()).toPath(), "#!AMR khám".getBytes(StandardCharsets.UTF_8));
        dialog.btnDongY.performClick();
        waitFor(() -> app.getString(R.string.insert_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "Khám vào viện".equals(rowNote(kham.lvKhamBenh)));
        // The new examination is the only one, so index 0 is it.
        KhamBenhData saved = serverKham(patient.getMaBenhNhan()).get(0);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(saved.getNgayKham());
        // The picked day and 09:30 must come back from the server unchanged once formatted.
        assertEquals("15/01/2024 09:30", ICUUtilities.convertDateTimeToString(date));
        assertTrue(saved.getNoteAudioUrl().startsWith("upload/"));

        kham.btnThemChanDoan.performClick();
        idle();
        dialog = find(kham.getFragmentManager().getFragments(), ThemLanKhamDialog.class);
        // The diagnosis dialog hides the media layout, so a diagnosis is added with no audio.
        assertEquals(View.GONE, dialog.layoutMedia.getVisibility());
        dialog.edtMota.setText("Viêm phổi");
        dialog.btnDongY.performClick();
        waitFor(() -> "Viêm phổi".equals(rowNote(kham.lvChanDoan)));

        // Tapping the diagnosis row opens the same dialog in update mode, with its own title.
        kham.lvChanDoan.getChildAt(0).performClick();
        idle();
        dialog = find(kham.getFragmentManager().getFragments(), ThemLanKhamDialog.class);
        assertEquals(app.getString(R.string.cap_nhat_chan_doan), dialog.tvTitle.getText().toString());
        dialog.edtMota.setText("Viêm phổi thùy dưới phải");
        dialog.btnDongY.performClick();
        // This toast is compared with literal text rather than a string resource.
        waitFor(() -> "Cập nhật thành công".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "Viêm phổi thùy dưới phải".equals(rowNote(kham.lvChanDoan)));
        // The server's copy must hold the edited note.
        assertEquals("Viêm phổi thùy dưới phải", serverKham(patient.getMaBenhNhan()).get(0).getNote());
    }

    /** KhamViewPageDialog pages newest first as "(n/total) - date"; a page records, plays and deletes its audio. */
    @Test
    public void examinationsBrowsedWithAudioPerPage() throws Exception {
        signIn("em@example.com");
        long patient = createPatient("Hoàng Văn Em", "9", 1).getMaBenhNhan();
        long first = addKham(patient, "TYPE_KHAM", 10, "Khám lần 1", null);
        addKham(patient, "TYPE_KHAM", 12, "Khám lần 2", null);
        KhamViewPageDialog viewer = openViewer(openKhamTab(serverPatient(patient)), 2);
        assertEquals(0, viewer.viewPagerKhamBenh.getCurrentItem());
        // The current page is the newest entry, numbered 2 of 2, so numbering counts up from the
        // oldest.
        assertEquals("(2/2) - 12/03/2024 08:00", text(viewer.viewPagerKhamBenh.getChildAt(0), R.id.txt_header));
        assertEquals("Khám lần 2", text(viewer.viewPagerKhamBenh.getChildAt(0), R.id.txt_mota));
        assertEquals("(1/2) - 10/03/2024 08:00", text(page(viewer, "Khám lần 1"), R.id.txt_header));

        // Records on the older page, which is index 1 in the server's newest-first list.
        byte[] audio = record(page(viewer, "Khám lần 1").findViewById(R.id.btn_record), "#!AMR lần 1");
        waitFor(() -> serverKham(patient).get(1).getNoteAudioUrl() != null);
        waitFor(() -> page(viewer, "Khám lần 1") != null
                && page(viewer, "Khám lần 1").findViewById(R.id.btnDeleteRecord).getVisibility() == View.VISIBLE);

        // That examination's audio is cached at the path built from "KhamBenh" and its id.
        playOnce(page(viewer, "Khám lần 1").findViewById(R.id.btn_record), serverKham(patient).get(1).getNoteAudioUrl(),
                new File(ICUUtilities.getFileSaveAudio("KhamBenh", first)), audio);

        page(viewer, "Khám lần 1").findViewById(R.id.btnDeleteRecord).performClick();
        confirm();
        waitFor(() -> page(viewer, "Khám lần 1").findViewById(R.id.btnDeleteRecord).getVisibility() == View.GONE);
        // The delete must be on the server too, not only hidden in the view.
        assertNull(serverKham(patient).get(1).getNoteAudioUrl());
    }

    /** A recording made in the viewer for an examination deleted meanwhile is refused, and the viewer says so. */
    @Test
    public void viewerRecordingForDeletedExaminationToastsUpdateFailed() throws Exception {
        signIn("giang@example.com");
        long patient = createPatient("Đỗ Thị Giang", "10", 1).getMaBenhNhan();
        long id = addKham(patient, "TYPE_KHAM", 10, "Khám lần 1", null);
        View button = page(openViewer(openKhamTab(serverPatient(patient)), 1), "Khám lần 1").findViewById(R.id.btn_record);
        // Recording starts first; the examination is deleted while it runs, so the stop tap sends
        // audio for an entry that no longer exists.
        ServiceController<RecordService> recorder = recorder();
        button.performClick();
        recorder.withIntent(shadowOf(app).getNextStartedService()).bind();
        idle();
        Answer<Response<Integer>> deleted = new Answer<>();
        Service.deleteKhamBenh(id, new TypeReference<Response<Integer>>() {
        }, deleted);
        deleted.success();
        button.performClick();
        waitFor(() -> app.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row's delete button removes the examination's audio, and a new recording plays; a long press deletes the examination. */
    @Test
    public void examinationAudioAndExaminationDeletedFromList() throws Exception {
        signIn("hai@example.com");
        long patient = createPatient("Vũ Văn Hải", "11", 1).getMaBenhNhan();
        // A file in the cache directory is attached to the second examination, so that row starts
        // out with audio.
        File audio = new File(app.getCacheDir(), "kham.mp3");
        Files.write(audio.toPath(), "#!AMR".getBytes(StandardCharsets.UTF_8));
        addKham(patient, "TYPE_KHAM", 10, "Khám lần 1", null);
        long id = addKham(patient, "TYPE_KHAM", 12, "Khám lần 2", audio);
        KhamFragment kham = openKhamTab(serverPatient(patient));
        waitFor(() -> rowNote(kham.lvKhamBenh) != null);
        File cache = new File(ICUUtilities.getFileSaveAudio("KhamBenh", id));
        // The first row is the newer examination, the one with audio.
        playOnce(kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btn_record), serverKham(patient).get(0).getNoteAudioUrl(),
                cache, Files.readAllBytes(audio.toPath()));
        View button = kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btnDeleteRecord);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        confirm();
        waitFor(() -> serverKham(patient).get(0).getNoteAudioUrl() == null);
        waitFor(() -> kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btnDeleteRecord).getVisibility() == View.GONE);

        // The emptied row records again; after upload it shows the delete button, and playback
        // fills the same cache file with the new bytes.
        byte[] again = record(kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btn_record), "#!AMR lần 2 mới");
        waitFor(() -> serverKham(patient).get(0).getNoteAudioUrl() != null);
        waitFor(() -> kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btnDeleteRecord).getVisibility() == View.VISIBLE);
        playOnce(kham.lvKhamBenh.getChildAt(0).findViewById(R.id.btn_record), serverKham(patient).get(0).getNoteAudioUrl(), cache, again);

        longPress(kham.lvKhamBenh.getChildAt(0));
        // A long press must not open the edit dialog; it asks for a deletion confirmation instead.
        for (Fragment f : kham.getFragmentManager().getFragments()) assertFalse(f instanceof ThemLanKhamDialog);
        confirm();
        // After the delete, the older examination fills the row, the count drops to 1 and the
        // server holds one entry.
        waitFor(() -> "Khám lần 1".equals(rowNote(kham.lvKhamBenh)));
        assertEquals(app.getString(R.string.so_lan_kham, 1), kham.txtSoLanKham.getText().toString());
        assertEquals(1, serverKham(patient).size());
    }
}
