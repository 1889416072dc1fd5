package com.qs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.draverio.volley.VolleyUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.application.ICUApplication;
import com.qs.listener.ResponseListener;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.model.UserResponse;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.Service;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import example.service.ReplacementServer;

/**
 * Base of the tests that reach the replacement web service (stubs/server): a fresh server for each test class;
 * ICUApplication.onCreate sets the app up for each test, with no user signed in.
 */
public abstract class WithServer {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** The app's static state as a fresh process has it: Robolectric keeps static fields from test to test. */
    @Before
    public void freshStaticState() {
        FragmentUtils.currentFragment = null;
        FragmentUtils.patientData = null;
        FragmentUtils.currentPositionTab = 0;
        Service.CURRENT_REQUEST.clear();
    }

    /** Signs up as SignUpFragment does. */
    public static void register(String email) throws Exception {
        Map<String, String> params = new Hashtable<>();
        params.put("name", "Bác sĩ An");
        params.put("email", email);
        params.put("password", "matkhau");
        params.put("phone", "0901234567");
        params.put("type", "doctor");
        params.put("chuyenkhoa", "hoi_suc_cap_cuu");
        Answer<Response<Integer>> answer = new Answer<>();
        Service.requestRegisterUser(params, new TypeReference<Response<Integer>>() {
        }, answer);
        assertTrue(answer.success().getData() > 0);
    }

    /** Signs in as SignInFragment does. */
    public static Answer<Response<UserResponse>> login(String email, String password) throws Exception {
        Map<String, String> params = new Hashtable<>();
        params.put("email", email);
        params.put("password", password);
        params.put("pushNotification", "");
        params.put("deviceType", "android");
        Answer<Response<UserResponse>> answer = new Answer<>();
        Service.requestLoginUser(params, new TypeReference<Response<UserResponse>>() {
        }, answer);
        return answer.await();
    }

    /** A new account, signed in and stored as SignInFragment stores it. */
    public static UserResponse signIn(String email) throws Exception {
        register(email);
        UserResponse user = login(email, "matkhau").success().getData();
        ICUApplication.setUser(user);
        return user;
    }

    /** Saves a new patient as HanhChinhFragment does and keeps the id the server gave. */
    public static PatientData createPatient(String name, String bed, int featured) throws Exception {
        PatientData patient = new PatientData();
        patient.setTenBenhNhan(name);
        patient.setSoGiuong(bed);
        patient.setTieuBieu(featured);
        patient.setNgayVaoKham(System.currentTimeMillis());
        Answer<Response<Integer>> answer = new Answer<>();
        Service.createNewPatient(patient.convertToMap(), null, new TypeReference<Response<Integer>>() {
        }, answer, null);
        patient.setMaBenhNhan(answer.success().getData());
        return patient;
    }

    /** A category as ThemCategoryDialog sends it. */
    public static int createCategory(long patient, String name, String tab) throws Exception {
        Map<String, String> params = new Hashtable<>();
        params.put("TenCategory", name);
        params.put("MaBenhNhan", "" + patient);
        params.put("Tab", tab);
        params.put("ImageId", "ic_default_icon");
        params.put("AndroidKey", "");
        params.put("IOSKey", "");
        Answer<Response<Integer>> answer = new Answer<>();
        Service.createCategory(params, new TypeReference<Response<Integer>>() {
        }, answer, "");
        return answer.success().getData();
    }

    /** The row on screen for that child, scrolled into view. */
    public static View row(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** The patients' names in the order the patient list shows them. */
    public static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) names.add(((PatientData) adapter.getChild(g, c)).getTenBenhNhan());
        }
        return names;
    }

    public static void network(boolean up) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, up));
    }

    /** Pressed and held as a finger does, then released. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The positive button of the confirm box on screen. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @After
    public void stopVolley() {
        VolleyUtils.getRequestQueue().stop();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds or 30 s have passed. */
    public static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in 30 s", condition.holds());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Keeps the one answer a listener gets. */
    public static class Answer<T> implements ResponseListener<T> {
        public T response;
        public Exception error;

        @Override
        public void onSuccess(T response) {
            this.response = response;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        public Answer<T> await() throws Exception {
            waitFor(() -> response != null || error != null);
            return this;
        }

        /** The successful answer; an error fails the test with its message. */
        public T success() throws Exception {
            await();
            if (error != null) throw new AssertionError("onError: " + error.getMessage(), error);
            return response;
        }
    }
}
