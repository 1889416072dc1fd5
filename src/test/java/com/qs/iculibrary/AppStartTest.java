/*
 * Starts the app the way the home screen does, finding the launcher activity through the package
 * manager instead of naming it, and checks both ways it can go: with no stored login it shows the
 * sign-in and sign-up tabs, and after signIn it finishes and starts MainActivity. Native graphics
 * mode lets the first test draw the real window into a bitmap.
 */
package com.qs.iculibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qs.WithServer;
import com.qs.application.ICUApplication;
import com.qs.database.DaoUtils;
import com.qs.fragments.SignInFragment;
import com.qs.model.PatientData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the phone does it: the launcher's activity over the replacement server. Run alone it is the
 * README's start command, and it leaves a screenshot of the first screen in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends WithServer {

    /**
     * Resolves the launcher from the manifest's launch intent, so the tests follow whichever
     * activity the manifest declares.
     */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** ICUApplication.onCreate runs through, and the launcher shows the sign-in and sign-up tabs. */
    @Test
    public void startsOnSignInAndSignUpTabs() throws Exception {
        // These three checks show that the application's startup has made the log folder, opened
        // the database and set up the image loader before any activity runs.
        assertTrue(new File(ICUApplication.PATH_FOLDER_PROJECT, "Logger").isDirectory());
        assertTrue(DaoUtils.db.isOpen());
        assertTrue(ImageLoader.getInstance().isInited());

        Activity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_sign_in), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_sign_up), tabs.getTabAt(1).getText().toString());
        // The cast holds because, with no stored login, the launcher is LoginActivity; its first
        // fragment must be the sign-in form.
        assertTrue(((LoginActivity) activity).getSupportFragmentManager().getFragments().get(0) instanceof SignInFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSignin).getVisibility());

        View window = activity.getWindow().getDecorView();
        // After setup the decor view is laid out, so its size gives the bitmap's dimensions.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative, so the PNG lands under target in the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With a login stored, the launcher hands over to MainActivity and its list shows the server's patients. */
    @Test
    public void storedLoginOpensPatientListFromServer() throws Exception {
        signIn("an@example.com");
        createPatient("Lê Văn Cường", "7", 1);
        // The four permissions are granted on the shadow application before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity login = launch();
        // The stored login makes the launcher start MainActivity and finish itself; the started
        // intent is read from its shadow.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from that same intent carries over whatever the launcher put in
        // it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ExpandableListView list = main.findViewById(R.id.lvBenhNhan);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The group header shows bed "7", and child 0 of group 0 is the patient itself.
        assertEquals("7", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
                .findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("Lê Văn Cường", ((PatientData) list.getExpandableListAdapter().getChild(0, 0)).getTenBenhNhan());
    }
}
