package com.qs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.volley.VolleyUtils;
import com.qs.application.ICUApplication;
import com.qs.listener.ResponseListener;
import com.qs.utilities.PlayerUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import example.service.ReplacementServer;

/**
 * Base of the tests that reach the replacement web service (stubs/server): a fresh server for each test class,
 * and for each test the app set up as ICUApplication.onCreate does it, with no user signed in.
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

    @Before
    public void setUpApplication() {
        Application application = RuntimeEnvironment.getApplication();
        VolleyUtils.initVolley(application);
        ICUApplication.PATH_FOLDER_PROJECT = application.getFilesDir().getAbsolutePath();
        ManageSharedPreferences.setNameSharedPreferences("ICU554");
        ManageSharedPreferences.newInstance(application);
        PlayerUtils.getInstance().setContext(application);
        ICUApplication.setUser(null);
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
