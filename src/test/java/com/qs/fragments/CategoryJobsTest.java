/*
 * Signs in a new doctor and creates a patient before each test. The tests then reach that
 * patient's record through MainActivity's list and work on one category tab at a time. openTab
 * builds MainActivity once and keeps it in the shared controller and main fields, so later calls
 * only tap another footer button. Data is seeded and checked directly on the server through
 * Service calls whose results are read with Answer.success(). The screens themselves are driven by
 * clicks and by results handed to startActivityForResult. NATIVE graphics mode makes Bitmap encode
 * and decode real JPEG files, which the picture-size checks rely on.
 */
package com.qs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.WithServer;
import com.qs.iculibrary.ImageActivity;
import com.qs.iculibrary.ImageViewerActivity;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.CategoryData;
import com.qs.model.HinhAnhData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * C16-C21: the category tabs of a patient's record, their pictures and the re-examination reminder, driven from
 * MainActivity's patient list against the replacement server. The camera and the gallery are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryJobsTest extends WithServer {

    /**
     * The controller is kept so the tests can pause and stop the record while ImageActivity runs,
     * then restart it. main stays null until the first openTab call.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PatientData patient;

    @Before
    public void signInWithPatient() throws Exception {
        // nanoTime makes the email unique, so each test signs up a new account on the server.
        signIn("bs" + System.nanoTime() + "@example.com");
        patient = createPatient("Trần Thị Bình", "3", 1);
    }

    /** Opens MainActivity, taps the patient's row, then the footer button of a tab, and returns that tab. */
    private CategoryFragment openTab(int footerButton, String tab) throws Exception {
        // On the first call, this builds MainActivity, waits for the server's patient list and
        // opens this patient. Later calls skip straight to the footer button.
        if (main == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
            waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            for (int g = 0; g < rows.getGroupCount(); g++) {
                // Each group's child 0 is a PatientData. The row whose id matches the test patient
                // is clicked, which opens that patient's record.
                if (((PatientData) rows.getChild(g, 0)).getMaBenhNhan() == patient.getMaBenhNhan()) {
                    rows.getChildView(g, 0, true, null, list).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(footerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment record = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Each tab is a CategoryFragment inside the record fragment's child manager, identified by
        // its KEY_TAB argument.
        for (Fragment f : record.getChildFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && tab.equals(f.getArguments().getString("KEY_TAB"))) return (CategoryFragment) f;
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The tab's row at that position, as its list lays it out. */
    private static View row(CategoryFragment tab, int position) {
        ListView list = tab.lvCategory;
        // ListView creates row views only during layout, so it is measured and laid out at 480 by
        // 800 first. Without layout, getChildAt returns null. A row below the laid-out height
        // would also come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String rowText(CategoryFragment tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.txt_category)).getText().toString();
    }

    private static void waitForRows(CategoryFragment tab, int count) throws Exception {
        waitFor(() -> tab.lvCategory.getAdapter().getCount() == count);
    }

    /** A picture uploaded as ImageActivity uploads it. */
    private void uploadImage(int category, long date, String note) throws Exception {
        // Every value is sent as a string. The category id, date and patient id are turned into
        // text by concatenating them with an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("MaBenhNhan", "" + patient.getMaBenhNhan());
        params.put("MaCategory", "" + category);
        params.put("NgayThucHien", "" + date);
        params.put("Note", note);
        Map<String, File> files = new HashMap<>();
        // Each seed picture gets a new file under target, named with nanoTime, as a 40 by 30 JPEG.
        files.put("ImageUrl", jpeg(new File("target", "seed" + System.nanoTime() + ".jpg"), 40, 30));
        Answer<Response<Integer>> answer = new Answer<>();
        Service.requestUploadImgCategory(patient.getMaBenhNhan(), params, files, new TypeReference<Response<Integer>>() {
        }, answer);
        answer.success();
    }

    /** The patient's categories of a tab, as the server has them. */
    private List<CategoryData> serverCategories(String tab) throws Exception {
        Answer<Response<List<CategoryData>>> answer = new Answer<>();
        Service.getCategoryTheoBenhNhan(patient.getMaBenhNhan(), tab, new TypeReference<Response<List<CategoryData>>>() {
        }, answer, "test");
        return answer.success().getData();
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        // The parent folder is created first because the camera's output path or target may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks a day in the date-time dialog the tapped view opened, and confirms it. */
    private static Calendar pickDate(View opener, int year, int month, int day) {
        // The time is fixed at 9:30. The returned Calendar still carries the current seconds and
        // milliseconds, so callers compare saved dates by the minute.
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        dialog.findViewById(R.id.btn_dongy).performClick();
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day, 9, 30);
        return picked;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** C16: each category tab lists its own categories from the server, with icon, name and image count. */
    @Test
    public void tabsListTheirCategoriesFromServer() throws Exception {
        // Five categories go to five tabs, and hanh_chinh's tab is never opened. Only the
        // xet_nghiem category gets two pictures, so its row reads "(2)" and the others read "(0)".
        int xetNghiem = createCategory(patient.getMaBenhNhan(), "Công thức máu", "xet_nghiem");
        createCategory(patient.getMaBenhNhan(), "Cấy máu", "vi_sinh");
        createCategory(patient.getMaBenhNhan(), "Siêu âm tim", "tham_do_chuc_nang");
        createCategory(patient.getMaBenhNhan(), "Kháng sinh", "dieu_tri");
        createCategory(patient.getMaBenhNhan(), "Chẩn đoán tuyến trước", "hanh_chinh");
        uploadImage(xetNghiem, System.currentTimeMillis(), "hồng cầu");
        uploadImage(xetNghiem, System.currentTimeMillis(), "bạch cầu");

        int[] buttons = {R.id.imv_xetnghiem, R.id.imv_visinh, R.id.imv_thamdo, R.id.imv_dieutri};
        String[] tabs = {"xet_nghiem", "vi_sinh", "tham_do_chuc_nang", "dieu_tri"};
        String[] names = {"Công thức máu (2)", "Cấy máu (0)", "Siêu âm tim (0)", "Kháng sinh (0)"};
        int[] labels = {R.string.them_xet_nghiem, R.string.them_vi_sinh, R.string.them_tham_do, R.string.them_dieu_tri};
        for (int i = 0; i < tabs.length; i++) {
            CategoryFragment tab = openTab(buttons[i], tabs[i]);
            waitForRows(tab, 1);
            assertEquals(names[i], rowText(tab, 0));
            assertEquals(main.getString(labels[i]), tab.btnAddCategory.getText().toString());
            ImageView icon = row(tab, 0).findViewById(R.id.ivIcon);
            // The icon is checked by the drawable resource it was built from, not by its pixels.
            assertEquals(R.drawable.ic_default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** C17: an empty name is refused with a toast; a name creates the category and the tab's list shows it. */
    @Test
    public void addCategoryFromDialog() throws Exception {
        CategoryFragment tab = openTab(R.id.imv_visinh, "vi_sinh");
        tab.btnAddCategory.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name shows a toast and leaves the dialog open, so the name can
        // then be typed into the same dialog.
        dialog.findViewById(R.id.btn_dongy).performClick();
        assertEquals(main.getString(R.string.chua_nhap_ten_nhom_category), toast());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.edt_category_name)).setText("Soi đờm");
        dialog.findViewById(R.id.btn_dongy).performClick();
        waitForRows(tab, 1);
        assertEquals("Soi đờm (0)", rowText(tab, 0));
        assertEquals("Soi đờm", serverCategories("vi_sinh").get(0).getTenCategory());
        // The new category exists only on its own tab; xet_nghiem stays empty on the server.
        assertEquals(0, serverCategories("xet_nghiem").size());
    }

    /** C18: a long press on a row and the confirmation delete the category on the server and from the list. */
    @Test
    public void deleteCategoryByLongPress() throws Exception {
        uploadImage(createCategory(patient.getMaBenhNhan(), "Điện tim", "tham_do_chuc_nang"), System.currentTimeMillis(), "");
        createCategory(patient.getMaBenhNhan(), "X quang ngực", "tham_do_chuc_nang");
        CategoryFragment tab = openTab(R.id.imv_thamdo, "tham_do_chuc_nang");
        waitForRows(tab, 2);
        assertEquals("Điện tim (1)", rowText(tab, 0));

        longPress(row(tab, 0));
        // A long press must not open the row's pictures; it only shows the confirmation dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.dlg_txt_delete_msg_xetnghiem_group),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitForRows(tab, 1);
        assertEquals(main.getString(R.string.delete_success), toast());
        assertEquals("X quang ngực (0)", rowText(tab, 0));
        // After the deletion, the list and the server each hold the single remaining category.
        assertEquals(1, serverCategories("tham_do_chuc_nang").size());
    }

    /** Runs ImageActivity as started from the record, until its picture is shrunk and shown. */
    private ImageActivity imageActivity() throws Exception {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        // The record is paused and stopped while ImageActivity runs and restarted in save,
        // following the lifecycle a real switch between activities would give.
        controller.pause().stop();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
        // The date text is filled once the picture has been shrunk and shown, so a non-empty date
        // means the activity is ready.
        waitFor(() -> image.tvNgayVaoKham.getText().length() > 0);
        return image;
    }

    /** Saves the picture in ImageActivity and goes back to the record. */
    private void save(ImageActivity image) throws Exception {
        image.btnDongY.performClick();
        // Saving uploads the picture and finishes ImageActivity, leaving save_success as the
        // latest toast.
        waitFor(image::isFinishing);
        assertEquals(main.getString(R.string.save_success), toast());
        controller.restart().start().resume();
    }

    /** C19: a picture from the camera and one from the gallery, each shrunk, dated, noted and uploaded. */
    @Test
    public void addPicturesFromCameraAndGallery() throws Exception {
        createCategory(patient.getMaBenhNhan(), "Khí máu", "xet_nghiem");
        CategoryFragment tab = openTab(R.id.imv_xetnghiem, "xet_nghiem");
        waitForRows(tab, 1);

        // The camera writes its photo where the app asked.
        row(tab, 0).findViewById(R.id.btn_take_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test acts as the camera and writes a 400 by 300 JPEG where EXTRA_OUTPUT points.
        File photo = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageActivity image = imageActivity();
        assertEquals("Khí máu", image.tvCategory.getText().toString());
        // Any other file in the photo's folder is the shrunk copy. Exactly one is expected, 120
        // pixels wide against the photo's 400.
        File[] shrunk = photo.getParentFile().listFiles((folder, name) -> !name.equals(photo.getName()));
        assertEquals(1, shrunk.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shrunk[0].getPath(), size);
        assertEquals(120, size.outWidth);
        Calendar picked = pickDate(image.tvNgayVaoKham, 2024, Calendar.MARCH, 5);
        assertEquals(ICUUtilities.convertDateTimeToString(picked), image.tvNgayVaoKham.getText().toString());
        image.etNote.setText("pH 7,31");
        save(image);
        waitFor(() -> rowText(tab, 0).equals("Khí máu (1)"));

        // The gallery hands back a picture it holds.
        File picture = jpeg(new File(main.getExternalFilesDir(null), "gallery.jpg"), 200, 100);
        row(tab, 0).findViewById(R.id.btn_add_picture).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        image = imageActivity();
        // The gallery's own file is left untouched at its width of 200.
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertEquals(200, size.outWidth);
        image.etNote.setText("lần 2");
        save(image);
        waitFor(() -> rowText(tab, 0).equals("Khí máu (2)"));

        List<HinhAnhData> saved = serverCategories("xet_nghiem").get(0).getHinhAnhDatas();
        assertEquals("pH 7,31", saved.get(0).getNote());
        // Dividing by 60000 compares the dates by the minute. For example, 9:30:12.345 and
        // 9:30:00.000 both give the same quotient.
        assertEquals(picked.getTimeInMillis() / 60000, saved.get(0).getNgayThucHien() / 60000);
        assertEquals("lần 2", saved.get(1).getNote());
    }

    /** C20: the viewer pages newest first with "(n/total) - date" and the note; delete removes the picture shown. */
    @Test
    public void viewAndDeletePictures() throws Exception {
        int category = createCategory(patient.getMaBenhNhan(), "Đông máu", "xet_nghiem");
        Calendar older = Calendar.getInstance(), newer = Calendar.getInstance();
        // newer is cleared first, so its seconds and milliseconds are zero before the fields are
        // set.
        newer.clear();
        older.set(2024, Calendar.JANUARY, 2, 8, 0);
        newer.set(2024, Calendar.FEBRUARY, 3, 10, 15);
        uploadImage(category, older.getTimeInMillis(), "cũ");
        uploadImage(category, newer.getTimeInMillis(), "mới");
        CategoryFragment tab = openTab(R.id.imv_xetnghiem, "xet_nghiem");
        // Waiting for both the single row and its "(2)" count ensures the two uploads are counted
        // before the viewer opens.
        waitFor(() -> tab.lvCategory.getAdapter().getCount() == 1 && rowText(tab, 0).equals("Đông máu (2)"));

        row(tab, 0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup().get();
        assertEquals(2, viewer.vpImageViewer.getAdapter().getCount());
        // The first page shows the newer picture and is numbered 2 of 2. Swiping to index 1 shows
        // the older one, numbered 1 of 2.
        assertEquals("(2/2) - 03/02/2024 10:15", viewer.txtImageDescription.getText().toString());
        assertEquals("mới", viewer.txtNote.getText().toString());
        viewer.vpImageViewer.setCurrentItem(1);
        assertTrue(viewer.txtImageDescription.getText().toString().startsWith("(1/2) - "));
        assertEquals("cũ", viewer.txtNote.getText().toString());

        viewer.btnDelete.performClick();
        assertEquals(main.getString(R.string.delete_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor(() -> main.getString(R.string.delete_success).equals(toast()));
        // The remaining picture is "mới", so the delete removed "cũ", the picture on the page
        // shown at that moment.
        assertEquals("mới", serverCategories("xet_nghiem").get(0).getHinhAnhDatas().get(0).getNote());
        assertEquals(1, serverCategories("xet_nghiem").get(0).getHinhAnhDatas().size());
    }

    /** C21 (pro): the Điều trị tab saves the re-examination date and days ahead, clears them, and the patient is listed as due. */
    @Test
    public void reExaminationReminder() throws Exception {
        createPatient("Phạm Văn Dũng", "4", 1);
        CategoryFragment tab = openTab(R.id.imv_dieutri, "dieu_tri");
        assertEquals(View.VISIBLE, tab.trNgayKhamLai.getVisibility());

        Calendar picked = pickDate(tab.tvNgayKhamLai, 2030, Calendar.JUNE, 15);
        assertEquals(ICUUtilities.convertDateTimeToString(picked), tab.tvNgayKhamLai.getText().toString());
        // Spinner position 2 is saved on the patient as ThuocDangDung "3", as the check below
        // shows.
        tab.spNgayThongBao.setSelection(2);
        tab.ivSave.performClick();
        waitFor(() -> main.getString(R.string.save_success).equals(toast()));
        PatientData saved = serverPatient();
        assertEquals(picked.getTimeInMillis() / 60000, saved.getNgayKhamLai() / 60000);
        assertEquals("3", saved.getThuocDangDung());

        ShadowToast.reset();
        // Clearing saves at once. It empties the date field, and the server then holds date 0 and
        // an empty ThuocDangDung.
        tab.ivClear.performClick();
        waitFor(() -> main.getString(R.string.save_success).equals(toast()));
        assertEquals("", tab.tvNgayKhamLai.getText().toString());
        PatientData cleared = serverPatient();
        assertEquals(0, cleared.getNgayKhamLai());
        assertEquals("", cleared.getThuocDangDung());

        ShadowToast.reset();
        // A date is saved again so the patient is due. Going back closes the record before the
        // list is filtered.
        pickDate(tab.tvNgayKhamLai, 2030, Calendar.JULY, 1);
        tab.ivSave.performClick();
        waitFor(() -> main.getString(R.string.save_success).equals(toast()));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A second patient was created at the start of this test. With cbShowNextPatients checked,
        // the list must hold one group containing only the patient with a saved date.
        main.findViewById(R.id.cbShowNextPatients).performClick();
        ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(patient.getMaBenhNhan(), ((PatientData) list.getExpandableListAdapter().getChild(0, 0)).getMaBenhNhan());
    }

    private PatientData serverPatient() throws Exception {
        // Reads the patient back from the server so the saved date and days are checked there, not
        // in the screen.
        Answer<Response<PatientData>> answer = new Answer<>();
        Service.getPatientById(patient.getMaBenhNhan(), new TypeReference<Response<PatientData>>() {
        }, answer);
        return answer.success().getData();
    }
}
