/*
 * Drives MainActivity under Robolectric against the server that WithServer provides. Each test
 * signs in, seeds patients through createPatient or Service, opens the list with openList, then
 * clicks views and waits until the list, a toast or the server's record matches. openList stores
 * the controller and activity in fields that shown and hanhChinh read, so within a test it must
 * run before them. Server state is read back through onServer.
 */
package com.qs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draverio.volley.ConvertClassToMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.WithServer;
import com.qs.application.ICUApplication;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.HinhAnhData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The patient list (C1 to C5) and the patient record with its administrative tab (C6 to C9), run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest extends WithServer {

    /**
     * Kept in a field so a test can pause and resume the same activity later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** MainActivity as the signed-in launcher opens it, once its list shows these names. */
    private ExpandableListView openList(String... expected) throws Exception {
        // setup() takes the activity through create, start and resume, so the list fragment exists
        // and has started loading before polling begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
        // List equality is ordered, so callers must pass the names in the exact order the list
        // displays them.
        waitFor(() -> names(list).equals(Arrays.asList(expected)));
        return list;
    }

    /**
     * Fetches a patient straight from the server, blocking on the Answer callback, independent of
     * what the screen shows.
     */
    private static PatientData onServer(long id) throws Exception {
        Answer<Response<PatientData>> answer = new Answer<>();
        Service.getPatientById(id, new TypeReference<Response<PatientData>>() {
        }, answer);
        // Yields null when the answer carries no response; the delete test relies on this to show
        // that a patient is gone.
        return answer.await().response == null ? null : answer.response.getData();
    }

    private Fragment shown() {
        // Idling first commits any fragment transaction a click queued, so the lookup sees the
        // fragment now in flContent.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The administrative tab of the record on screen. */
    private HanhChinhFragment hanhChinh() {
        // Searches the record's child fragments; if none is a HanhChinhFragment the test fails
        // with a message instead of a null dereference.
        for (Fragment tab : shown().getChildFragmentManager().getFragments()) {
            if (tab instanceof HanhChinhFragment) return (HanhChinhFragment) tab;
        }
        throw new AssertionError("no administrative tab");
    }

    @Test
    public void browseShowsFeaturedByBedExpandedAndLoadsNextPage() throws Exception {
        signIn("browse@example.com");
        // The last argument is the featured flag; this patient has 0, so the default list must
        // leave it out.
        createPatient("Không tiêu biểu", "1", 0);
        List<String> featured = new ArrayList<>(Arrays.asList("Bệnh nhân 10", "Bệnh nhân 11"));
        // Patients are created from bed 11 down to bed 2, so any match with the expected order
        // comes from sorting and not from creation order.
        for (int i = 11; i >= 2; i--) createPatient("Bệnh nhân " + i, "" + i, 1);
        // Expected order sorts beds as text: "10" and "11" come before "2", then "3" to "9".
        for (int i = 2; i <= 9; i++) featured.add("Bệnh nhân " + i);
        ExpandableListView list = openList(featured.toArray(new String[0]));
        // Ten featured patients on ten beds give ten groups, and each must start expanded.
        for (int g = 0; g < 10; g++) assertTrue(list.isGroupExpanded(g));
        // A row reads the name, " - ", the gs string and the bed number.
        assertEquals("Bệnh nhân 10 - " + main.getString(R.string.gs) + " 10",
                ((TextView) row(list, 0, 0).findViewById(R.id.tvContent)).getText().toString());

        // Exactly 10 featured: the empty page 2 is the last page, asked for once.
        row(list, 9, 0);
        // Captures the dialog shown while the page request runs, so a later check can tell whether
        // another request opened a new one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // Idles the main looper for two seconds, giving any extra page request time to show its
        // own dialog.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The same dialog still being the latest proves that no further page was requested.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(featured, names(list));

        // Checking cbShowAll reloads the list including non-featured patients; the wait lets that
        // first page finish.
        main.findViewById(R.id.cbShowAll).performClick();
        Dialog firstPage = ShadowDialog.getLatestDialog();
        waitFor(() -> !firstPage.isShowing());
        // Reaching the last row fetches the next page, which brings the eleventh patient; its bed
        // "1" sorts before "10", so it is inserted at the front.
        row(list, 9, 0);
        featured.add(0, "Không tiêu biểu");
        waitFor(() -> names(list).equals(featured));
        assertTrue(list.isGroupExpanded(0));

        // The short last page ended paging: coming back to the screen fetches it no more.
        controller.pause().resume();
        // Resuming shows a dialog; once it closes, the list must be unchanged.
        Dialog resumed = ShadowDialog.getLatestDialog();
        waitFor(() -> !resumed.isShowing());
        assertEquals(featured, names(list));
    }

    @Test
    public void searchActionListsMatchingPatients() throws Exception {
        signIn("search@example.com");
        createPatient("Nguyễn Văn An", "1", 0);
        createPatient("Trần Thị Bình", "2", 1);
        openList("Trần Thị Bình");

        // The lowercase, unaccented query "nguyen" must still find "Nguyễn Văn An".
        main.etSearch.setText("nguyen");
        main.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
        waitFor(() -> names(list).equals(Arrays.asList("Nguyễn Văn An")));
    }

    @Test
    public void filtersShowAllOrNextPatientsAndUncheckEachOther() throws Exception {
        signIn("filter@example.com");
        createPatient("Lê Văn Cường", "1", 1);
        // Created with featured 0, so only the next-patients filter can show this patient.
        PatientData due = createPatient("Phạm Thị Dung", "2", 0);
        // 86400000 ms is one day, so the revisit date lies tomorrow.
        due.setNgayKhamLai(System.currentTimeMillis() + 86400000L);
        Answer<Response<PatientData>> updated = new Answer<>();
        Service.updatePatient(due, new TypeReference<Response<PatientData>>() {
        }, updated);
        // Seeding continues only after updated.success() returns.
        updated.success();
        createPatient("Hoàng Văn Em", "3", 0);
        // The default list shows only the featured patient.
        ExpandableListView list = openList("Lê Văn Cường");
        CheckBox all = main.findViewById(R.id.cbShowAll), next = main.findViewById(R.id.cbShowNextPatients);
        assertEquals(View.VISIBLE, next.getVisibility());

        // The next-patients box lists only the patient with a revisit date.
        next.performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Phạm Thị Dung")));
        // Show-all lists the three patients in bed order 1, 2, 3, and it unchecks and disables the
        // next-patients box.
        all.performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Lê Văn Cường", "Phạm Thị Dung", "Hoàng Văn Em")));
        assertFalse(next.isChecked());
        assertFalse(next.isEnabled());

        // Opening a record and pressing back must reset both filters to the default featured list.
        row(list, 0, 0).performClick();
        assertTrue(shown() instanceof MainFragment);
        main.onBackPressed();
        assertTrue(shown() instanceof BenhNhanFragment);
        ExpandableListView back = main.findViewById(R.id.lvBenhNhan);
        waitFor(() -> names(back).equals(Arrays.asList("Lê Văn Cường")));
        assertFalse(all.isChecked());
        assertTrue(next.isEnabled());

        // Unchecking show-all must enable the next-patients box again and restore the featured
        // list.
        all.performClick();
        waitFor(() -> names(back).size() == 3);
        all.performClick();
        assertTrue(next.isEnabled());
        waitFor(() -> names(back).equals(Arrays.asList("Lê Văn Cường")));
        // Tapping the show-all label and then the next-patients box must still end with show-all
        // unchecked and only the patient with a revisit date listed.
        main.findViewById(R.id.txtShowAll).performClick();
        next.performClick();
        assertFalse(all.isChecked());
        waitFor(() -> names(back).equals(Arrays.asList("Phạm Thị Dung")));
    }

    @Test
    public void featuredBoxUpdatesPatientOnServer() throws Exception {
        signIn("featured@example.com");
        PatientData patient = createPatient("Vũ Thị Giang", "4", 1);
        ExpandableListView list = openList("Vũ Thị Giang");

        // The row's box mirrors the featured flag; this patient was created with 1.
        CheckBox box = row(list, 0, 0).findViewById(R.id.cb_tieubieu);
        assertTrue(box.isChecked());
        box.performClick();
        waitFor(() -> main.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the box in the row saves featured 0 on the server.
        assertEquals(0, onServer(patient.getMaBenhNhan()).getTieuBieu());
    }

    /** A patient already removed elsewhere toasts can_not_delete_patient and stays listed. */
    @Test
    public void longPressConfirmDeletesPatientFromServerAndList() throws Exception {
        signIn("delete@example.com");
        PatientData gone = createPatient("Đỗ Văn Hải", "5", 1);
        PatientData patient = createPatient("Bùi Thị Hoa", "6", 1);
        // Beds 5 and 6 give this order.
        ExpandableListView list = openList("Đỗ Văn Hải", "Bùi Thị Hoa");

        longPress(row(list, 1, 0));
        // A long press opens a confirmation and does not navigate away from the list.
        assertTrue(shown() instanceof BenhNhanFragment);
        confirm();
        waitFor(() -> names(list).equals(Arrays.asList("Đỗ Văn Hải")));
        // The removed patient's group goes as well, leaving one group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(null, onServer(patient.getMaBenhNhan()));

        Answer<Response<Integer>> removed = new Answer<>();
        // The patient is removed on the server without the app knowing, so its row stays on screen
        // for the next attempt.
        Service.deletePatient(gone.getMaBenhNhan(), new TypeReference<Response<Integer>>() {
        }, removed);
        removed.success();
        longPress(row(list, 0, 0));
        confirm();
        waitFor(() -> main.getString(R.string.can_not_delete_patient).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Đỗ Văn Hải"), names(list));
    }

    @Test
    public void rowOpensRecordWithSixTabsFooterSwitchesThemAndBackReturns() throws Exception {
        signIn("open@example.com");
        createPatient("Ngô Văn Khoa", "7", 1);
        ExpandableListView list = openList("Ngô Văn Khoa");

        row(list, 0, 0).performClick();
        MainFragment record = (MainFragment) shown();
        // The header reads the name, " - ", the gs string and the bed, the same format as the list
        // row.
        assertEquals("Ngô Văn Khoa - " + main.getString(R.string.gs) + " 7", main.tvHeader.getText().toString());
        assertEquals(6, record.vpViewPager.getAdapter().getCount());
        assertEquals(main.getString(R.string.dieu_tri), record.vpViewPager.getAdapter().getPageTitle(5));
        assertEquals(View.VISIBLE, record.footbar.getVisibility());
        // Ordered like the pager's pages, so footer[tab] belongs to page tab.
        View[] footer = {record.btnHanhChinh, record.btnKham, record.btnXetNghiem, record.btnViSinh, record.btnThamDo, record.btnDieuTri};
        // The scrambled order makes every click move away from a different page.
        for (int tab : new int[]{5, 1, 3, 2, 4, 0}) {
            footer[tab].performClick();
            // Idling applies the page change before current item and selection are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, record.vpViewPager.getCurrentItem());
            assertTrue(footer[tab].isSelected());
        }

        main.onBackPressed();
        assertTrue(shown() instanceof BenhNhanFragment);
        waitFor(() -> names(main.findViewById(R.id.lvBenhNhan)).equals(Arrays.asList("Ngô Văn Khoa")));
    }

    @Test
    public void newPatientNeedsNameThenIsCreatedWithSixTabs() throws Exception {
        signIn("create@example.com");
        createPatient("Trịnh Văn Lộc", "1", 1);
        openList("Trịnh Văn Lộc");

        main.findViewById(R.id.btn_createnew).performClick();
        MainFragment record = (MainFragment) shown();
        HanhChinhFragment tab = hanhChinh();
        assertEquals(main.getString(R.string.them_moi_benh_nhan), main.tvHeader.getText().toString());
        // A new record shows only the administrative page and hides the footer until it is saved.
        assertEquals(1, record.vpViewPager.getAdapter().getCount());
        assertEquals(View.GONE, record.footbar.getVisibility());
        // With an empty name the toast comes at once, with no server call, so no wait is needed.
        tab.btnLuu.performClick();
        assertEquals(main.getString(R.string.invalid_hoten), ShadowToast.getTextOfLatestToast());

        tab.etHoTen.setText("Mai Thị Lan");
        tab.etSoGiuong.setText("8");
        tab.btnLuu.performClick();
        waitFor(() -> main.getString(R.string.insert_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, idling lets the record rebuild itself with all six pages.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, record.vpViewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, record.footbar.getVisibility());
        assertEquals("Mai Thị Lan - " + main.getString(R.string.gs) + " 8", main.tvHeader.getText().toString());
        // The new id is read from the static patientData that the record's fragments share.
        PatientData created = onServer(BaseKhamChuaBenhFragment.patientData.getMaBenhNhan());
        assertEquals("Mai Thị Lan", created.getTenBenhNhan());
        // The sex buttons were never touched, so the saved default is 1.
        assertEquals(1, created.getGioiTinh());
    }

    @Test
    public void adminTabSavesEveryFieldAndPickedAdmissionTime() throws Exception {
        signIn("edit@example.com");
        PatientData patient = createPatient("Lý Văn Minh", "9", 1);
        ExpandableListView list = openList("Lý Văn Minh");
        row(list, 0, 0).performClick();
        HanhChinhFragment tab = hanhChinh();
        assertEquals("Lý Văn Minh", tab.etHoTen.getText().toString());

        tab.etHoTen.setText("Lý Văn Nam");
        // Choosing rbNu must save sex as 0.
        tab.getView().findViewById(R.id.rbNu).performClick();
        tab.etNgaySinh.setText("1970");
        tab.etDiaChi.setText("12 Lê Lợi, Huế");
        tab.etDienThoai.setText("0912345678");
        tab.edtChieuCao.setText("170");
        tab.edtCanNang.setText("65");
        tab.etSoGiuong.setText("10");
        tab.tvNgayVaoKham.performClick();
        // The picker's month is zero-based: updateDate(2024, 2, 5) with 14:30 means 5 March 2024,
        // shown as "05/03/2024 14:30".
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
        // Confirming closes the picker and writes the chosen time into tvNgayVaoKham.
        picker.findViewById(R.id.btn_dongy).performClick();
        assertFalse(picker.isShowing());
        assertEquals("05/03/2024 14:30", tab.tvNgayVaoKham.getText().toString());
        // The patient was created featured, so this click clears the flag and the server must hold
        // 0.
        tab.cbTieuBieu.performClick();
        tab.btnLuu.performClick();
        waitFor(() -> main.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));

        PatientData saved = onServer(patient.getMaBenhNhan());
        // All seven text fields are compared as strings, in one ordered list.
        assertEquals(Arrays.asList("Lý Văn Nam", "1970", "12 Lê Lợi, Huế", "0912345678", "170", "65", "10"), Arrays.asList(saved.getTenBenhNhan(),
                saved.getNgaySinh(), saved.getDiaChi(), saved.getSoDienThoai(), saved.getChieuCao(), saved.getCanNang(), saved.getSoGiuong()));
        assertEquals(0, saved.getGioiTinh());
        assertEquals(0, saved.getTieuBieu());
        // Formatting the stored millis back to minutes checks that the picked date and time
        // survived the save.
        assertEquals("2024-03-05 14:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(saved.getNgayVaoKham())));
    }

    @Test
    public void adminTabListsEarlierDiagnosesWithImageCounts() throws Exception {
        signIn("diagnoses@example.com");
        PatientData patient = createPatient("Đặng Thị Oanh", "11", 1);
        // Two categories have type "hanh_chinh" and one has "xet_nghiem"; only the first two may
        // appear on this tab.
        int ultrasound = createCategory(patient.getMaBenhNhan(), "Siêu âm", "hanh_chinh");
        createCategory(patient.getMaBenhNhan(), "X quang", "hanh_chinh");
        createCategory(patient.getMaBenhNhan(), "Công thức máu", "xet_nghiem");
        File picture = new File(ICUApplication.PATH_FOLDER_PROJECT, "sieuam.jpg");
        // A four-byte file is enough to have something to upload.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        HinhAnhData image = new HinhAnhData();
        image.setMaBenhNhan(patient.getMaBenhNhan());
        image.setMaCategory(ultrasound);
        image.setNgayThucHien(System.currentTimeMillis());
        image.setImageUrl(picture.getAbsolutePath());
        Answer<Response<Integer>> uploaded = new Answer<>();
        // The image goes up as a form of string fields plus a file map, both built from the same
        // HinhAnhData.
        Service.requestUploadImgCategory(patient.getMaBenhNhan(), ConvertClassToMap.convertObjectToMapString(image),
                ConvertClassToMap.convertObjectToMapFile(image), new TypeReference<Response<Integer>>() {
                }, uploaded);
        uploaded.success();

        ExpandableListView list = openList("Đặng Thị Oanh");
        row(list, 0, 0).performClick();
        ListView diagnoses = hanhChinh().lvChanDoanTuyenTruoc;
        // The adapter arrives asynchronously, so the wait covers both its creation and its count
        // of two.
        waitFor(() -> diagnoses.getAdapter() != null && diagnoses.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, diagnoses.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position.
            rows.add(((TextView) diagnoses.getAdapter().getView(i, null, diagnoses).findViewById(R.id.txt_category)).getText().toString());
        }
        // Each category is followed by its image count: one upload for the ultrasound and none for
        // the X-ray.
        assertEquals(Arrays.asList("Siêu âm (1)", "X quang (0)"), rows);
    }
}
