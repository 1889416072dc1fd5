/*
 * Drives the sign-in, sign-up, forgotten-password, logout, main-menu, profile, avatar,
 * password-change, contact and language jobs through real activities and fragments under
 * Robolectric. Each test launches a screen with launch, then uses tap, type and menu to act on
 * real views. Each of these helpers runs the main looper afterwards, so click handlers and posted
 * work have run before the next assertion. Server replies arrive later, so results that depend on
 * them are awaited with waitFor or waitForToast, while local validation toasts are checked at
 * once. Account setup and direct server checks go through register, signIn and login, which come
 * from WithServer.
 */
package com.qs.fragments;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.draverio.gcm.Gcm;
import com.draverio.gcm.RegistrationIntentService;
import com.draverio.volley.VolleyUtils;
import com.google.android.gms.iid.InstanceID;
import com.qs.WithServer;
import com.qs.application.ICUApplication;
import com.qs.iculibrary.ContactActivity;
import com.qs.iculibrary.LoginActivity;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The account jobs as a user runs them: from the login screen, the main menu and the account tabs, typing into the
 * real views and tapping the real buttons, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WithServer {

    /**
     * The permissions the login and account screens ask for. Tests grant them through the shadow
     * application so that later checks pass without a dialog.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh process: no push registration yet, no screen remembered. */
    @Before
    public void freshProcess() throws Exception {
        // Gcm keeps a static field named instance. Setting it to null by reflection stops anything
        // stored there by an earlier test from reaching this one.
        Field gcm = Gcm.class.getDeclaredField("instance");
        gcm.setAccessible(true);
        gcm.set(null, null);
    }

    @Test
    public void signInWithEmailAndPasswordOpensMain() throws Exception {
        register("an@example.com");
        LoginActivity login = launch(LoginActivity.class, null);
        // Launching the login screen asks for permissions at once. The test pins the request code
        // 123 and expects camera to be the first permission asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA_AND_STORAGE);

        View form = page(login, SignInFragment.class);
        // With an empty email, the tap only moves focus to the email field. With an email but no
        // password, focus moves to the password field. In neither case is a request sent, so no
        // toast appears.
        tap(form, R.id.btnSignin);
        assertTrue(form.findViewById(R.id.edtEmail).isFocused());
        type(form, R.id.edtEmail, "an@example.com");
        tap(form, R.id.btnSignin);
        assertTrue(form.findViewById(R.id.edtPassword).isFocused());
        assertNull(ShadowToast.getLatestToast());

        // A wrong password shows login_error and stores no user. The toast comes from the server
        // reply, so it is awaited rather than read at once.
        type(form, R.id.edtPassword, "sai");
        tap(form, R.id.btnSignin);
        waitForToast(login.getString(R.string.login_error));
        assertNull(ICUApplication.getUserResponse());

        type(form, R.id.edtPassword, "matkhau");
        tap(form, R.id.btnSignin);
        waitFor(() -> ICUApplication.getUserResponse() != null);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("an@example.com", ICUApplication.getUserResponse().getEmail());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String token = ICUApplication.getUserResponse().getApiToken();
        // Checks every captured log line so that the API token is never written to the log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg, line.msg.contains(token));
    }

    /** With Play services on the phone, the registration token reaches the next sign-in as pushNotification. */
    @Test
    public void signInSendsThePushTokenOfPlayServices() throws Exception {
        register("binh@example.com");
        shadowOf(app).grantPermissions(CAMERA_AND_STORAGE);
        // Registers a package under the Play services package name with the shadow package
        // manager, so a lookup of that package finds it installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        List<String> sent = new ArrayList<>();
        // Records the body of each request, decoded as UTF-8, at the moment it is queued. getBody
        // declares a checked exception, so the listener rethrows it as an AssertionError to fail
        // the test.
        VolleyUtils.getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(new String(request.getBody(), UTF_8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        LoginActivity login = launch(LoginActivity.class, null);
        // Robolectric records a started service without running it. The test takes the recorded
        // intent and runs RegistrationIntentService's handleIntent itself.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        View form = page(login, SignInFragment.class);
        type(form, R.id.edtEmail, "binh@example.com");
        type(form, R.id.edtPassword, "matkhau");
        tap(form, R.id.btnSignin);
        waitFor(() -> ICUApplication.getUserResponse() != null);
        // Reads the token again with the sender id and scope the test expects the service to have
        // used. The sign-in body must carry this same value.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID_PRO", "GCM");
        // The first queued body is the sign-in request. Its fields are form-encoded, so the token
        // is URL-encoded before the match.
        assertTrue(sent.get(0), sent.get(0).contains("pushNotification=" + URLEncoder.encode(token, "UTF-8")));
        assertTrue(sent.get(0).contains("deviceType=android"));
    }

    @Test
    public void signUpReturnsToSignInWhereTheNewAccountSignsIn() throws Exception {
        shadowOf(app).grantPermissions(CAMERA_AND_STORAGE);
        LoginActivity login = launch(LoginActivity.class, null);
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        View form = page(login, SignUpFragment.class);
        // Choosing student hides the doctor-only block, and choosing doctor shows it again, so the
        // later checks run with the doctor fields present.
        tap(form, R.id.rbUserStudent);
        assertEquals(View.GONE, form.findViewById(R.id.llDoctor).getVisibility());
        tap(form, R.id.rbUserDoctor);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDoctor).getVisibility());
        type(form, R.id.edtUserName, "Bác sĩ Chi");
        type(form, R.id.edtEmail, "chi@example.com");
        type(form, R.id.edtPassword, "matkhau");
        type(form, R.id.edtPasswordConfirm, "matkhau2");
        tap(form, R.id.cbAgree);
        // With the spinner still at its default, this tap must not reach the phone check. The
        // specialty choice is checked first, and only after position 3 is picked does the empty
        // phone field take focus.
        tap(form, R.id.btnSignUp);
        assertFalse(form.findViewById(R.id.edtPhone).isFocused());
        ((Spinner) form.findViewById(R.id.spChuyenKhoa)).setSelection(3);
        idle();
        tap(form, R.id.btnSignUp);
        assertTrue(form.findViewById(R.id.edtPhone).isFocused());
        type(form, R.id.edtPhone, "0907654321");
        // cbAgree was checked by the tap above, and this tap unchecks it. With agreement off, the
        // tap on btnSignUp below shows no toast. The next tap on cbAgree checks the box again, so
        // the mismatched confirmation then produces its toast.
        tap(form, R.id.cbAgree);
        tap(form, R.id.btnSignUp);
        assertNull(ShadowToast.getLatestToast());
        tap(form, R.id.cbAgree);
        tap(form, R.id.btnSignUp);
        assertEquals(login.getString(R.string.password_confirm_icorrect), ShadowToast.getTextOfLatestToast());

        // With matching passwords the server accepts the account. The pager returns to page 0, and
        // the sign-up form's email field is cleared.
        type(form, R.id.edtPasswordConfirm, "matkhau");
        tap(form, R.id.btnSignUp);
        waitFor(() -> ((ViewPager) login.findViewById(R.id.container)).getCurrentItem() == 0);
        assertEquals("Đăng ký thành công", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) form.findViewById(R.id.edtEmail)).getText().toString());

        View signIn = page(login, SignInFragment.class);
        type(signIn, R.id.edtEmail, "chi@example.com");
        type(signIn, R.id.edtPassword, "matkhau");
        tap(signIn, R.id.btnSignin);
        waitFor(() -> ICUApplication.getUserResponse() != null);
        // Spinner position 3, chosen above, comes back from the server as the specialty tieu_hoa
        // on the signed-in doctor.
        assertEquals("doctor", ICUApplication.getUserResponse().getType());
        assertEquals("tieu_hoa", ICUApplication.getUserResponse().getChuyenKhoa());
    }

    @Test
    public void forgotPasswordReplacesThePagerUntilTheUpArrow() throws Exception {
        register("dung@example.com");
        LoginActivity login = launch(LoginActivity.class, null);
        tap(page(login, SignInFragment.class), R.id.tvForgotPassword);
        // Forgotten password hides the pager, shows flMainContent and turns on the up arrow in the
        // action bar.
        assertEquals(View.GONE, login.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.flMainContent).getVisibility());
        // DISPLAY_HOME_AS_UP is a bit inside the display options mask, so it is tested with a
        // bitwise and.
        assertTrue((login.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        View form = login.getSupportFragmentManager().findFragmentById(R.id.flMainContent).getView();

        tap(form, R.id.btnResetPassword);
        // The empty-email check is local, so its toast is read without waiting. The two toasts
        // below depend on the server's answer for an unknown address and for a known one.
        assertEquals(login.getString(R.string.err_empty_email), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtEmail, "nobody@example.com");
        tap(form, R.id.btnResetPassword);
        waitForToast(login.getString(R.string.reset_password_error));
        type(form, R.id.edtEmail, "dung@example.com");
        tap(form, R.id.btnResetPassword);
        waitForToast(login.getString(R.string.reset_password_header));

        Toolbar toolbar = login.findViewById(R.id.toolbar);
        // The toolbar draws the up arrow as an ImageButton child, so clicking each ImageButton
        // child presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.flMainContent).getVisibility());
        // The up arrow only swaps the pager back in; the activity keeps running.
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutFromTheMenuClearsTheLoginAndShowsLoginScreen() throws Exception {
        signIn("em@example.com");
        MainActivity main = launch(MainActivity.class, null);
        menu(main, R.id.action_logout);
        // The logout item opens a confirmation dialog first. The user is cleared only after its
        // positive button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ICUApplication.getUserResponse() == null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Compares the flags exactly, so both CLEAR_TOP and NEW_TASK must be set and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    @Test
    public void mainMenuShowsItsItemsByLoginStateAndOpensThem() throws Exception {
        // No signIn has run yet, so this MainActivity runs as a guest and the menu offers login
        // and contact only.
        MainActivity guest = launch(MainActivity.class, null);
        guest.findViewById(R.id.ivMenu).performClick();
        Menu items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(items.findItem(R.id.action_login).isVisible() && items.findItem(R.id.action_contact).isVisible());
        assertFalse(items.findItem(R.id.action_account).isVisible() || items.findItem(R.id.action_logout).isVisible());
        menu(guest, R.id.action_login);
        Intent next = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Choosing login starts LoginActivity and finishes the main screen.
        assertTrue(guest.isFinishing());

        signIn("giang@example.com");
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ivMenu).performClick();
        items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // After sign-in, account and logout appear and login is hidden, so the visible items
        // depend on whether a user is stored.
        assertTrue(items.findItem(R.id.action_account).isVisible() && items.findItem(R.id.action_logout).isVisible());
        assertFalse(items.findItem(R.id.action_login).isVisible());
        menu(main, R.id.action_contact);
        assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.action_account);
        // The account item swaps AccountFragment into flContent and sets the header to
        // account_info.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AccountFragment);
        assertEquals(main.getString(R.string.account_info), main.tvHeader.getText().toString());
    }

    @Test
    public void profileShowsTheStoredUserAndSavesChanges() throws Exception {
        // The type as stored may differ in case; a doctor keeps the specialty check and its choice.
        UserResponse user = signIn("hoa@example.com");
        Field type = UserResponse.class.getDeclaredField("type");
        type.setAccessible(true);
        type.set(user, "Doctor");
        // The altered response is stored back before launch, so the profile screen reads the
        // capitalised type.
        ICUApplication.setUser(user);
        MainActivity main = launch(MainActivity.class, null);
        menu(main, R.id.action_account);
        View form = page(main, AccountInfoFragment.class);
        assertEquals("Bác sĩ An", text(form, R.id.edtUserName));
        assertEquals("hoa@example.com", text(form, R.id.edtEmail));
        assertEquals("0901234567", text(form, R.id.edtPhone));
        Spinner specialty = form.findViewById(R.id.spChuyenKhoa);
        // The stored specialty is shown as spinner position 1, which tells the test that the
        // doctor's choice survives the capitalised type.
        assertEquals(1, specialty.getSelectedItemPosition());

        type(form, R.id.edtUserName, "Bác sĩ Hoa");
        tap(form, R.id.btnSave);
        // Saving with an empty address does not send the form; it moves focus to the address
        // field.
        assertTrue(form.findViewById(R.id.edtAddress).isFocused());
        type(form, R.id.edtAddress, "12 Lý Thường Kiệt");
        specialty.setSelection(3);
        idle();
        tap(form, R.id.btnSave);
        waitForToast(main.getString(R.string.update_success));
        assertEquals("Bác sĩ Hoa", ICUApplication.getUserResponse().getName());
        // A fresh login reads the profile back from the server, proving the address and the
        // specialty at position 3 were saved there and not only locally.
        UserResponse onServer = login("hoa@example.com", "matkhau").success().getData();
        assertEquals("12 Lý Thường Kiệt", onServer.getAddress());
        assertEquals("tieu_hoa", onServer.getChuyenKhoa());
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploadedAndShown() throws Exception {
        signIn("khanh@example.com");
        MainActivity main = launch(MainActivity.class, null);
        menu(main, R.id.action_account);
        View form = page(main, AccountInfoFragment.class);
        tap(form, R.id.tvEditAvatar);
        // The first tap only asks for camera permission. After the grant, the same tap opens the
        // chooser, where item 0 is the camera and item 1 the gallery.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA_AND_STORAGE);

        tap(form, R.id.tvEditAvatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test acts as the camera: it writes a 40 by 30 JPEG at the EXTRA_OUTPUT path, then
        // delivers RESULT_OK with no data intent.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast(main.getString(R.string.update_avatar_successful));
        ImageView avatar = form.findViewById(R.id.ivAvatar);
        // A width of 40 tells the new camera bitmap apart from any earlier drawable in the view.
        waitFor(() -> avatar.getDrawable() != null && width(avatar) == 40);
        // The server reports the avatar as a path, which is appended to the server's base address.
        // The bytes fetched from there must equal the file the camera wrote, so the upload is
        // checked byte for byte.
        String url = "https://icureview.example/" + login("khanh@example.com", "matkhau").success().getData().getAvatar();
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), new URL(url).openStream().readAllBytes()));

        // Clearing toasts keeps the second waitForToast from matching the first upload's toast,
        // which has the same text.
        ShadowToast.reset();
        tap(form, R.id.tvEditAvatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The gallery is opened through a chooser whose EXTRA_INTENT holds the ACTION_GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(main.getString(R.string.select_avatar), gallery.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // A 20 by 20 picture differs in size from the camera's 40 by 30, so the avatar's width
        // shows which image it holds.
        File picked = new File(ICUApplication.PATH_FOLDER_PROJECT, "picked.jpg");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast(main.getString(R.string.update_avatar_successful));
        waitFor(() -> width(avatar) == 20);
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), new URL(url).openStream().readAllBytes()));

        // Reopening the account screen must load the stored avatar as a bitmap 20 wide, not keep
        // the old view's drawable.
        menu(main, R.id.action_account);
        ImageView reopened = page(main, AccountInfoFragment.class).findViewById(R.id.ivAvatar);
        waitFor(() -> reopened.getDrawable() instanceof BitmapDrawable && width(reopened) == 20);
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheNewPasswordSignsIn() throws Exception {
        signIn("lan@example.com");
        MainActivity main = launch(MainActivity.class, null);
        menu(main, R.id.action_account);
        ((TabLayout) main.findViewById(R.id.tabs_account)).getTabAt(1).select();
        idle();
        View form = page(main, ChangePasswordFragment.class);
        tap(form, R.id.btnSavePassword);
        // Empty fields and a mismatched confirmation are rejected locally, so their toasts are
        // read at once. A wrong old password is rejected by the server, so change_password_failed
        // is awaited.
        assertEquals(main.getString(R.string.err_empty_password), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtOldPassword, "sai");
        type(form, R.id.edtNewPassword, "moi123");
        type(form, R.id.edtConfirmPassword, "moi124");
        tap(form, R.id.btnSavePassword);
        assertEquals(main.getString(R.string.err_confirm_password), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtConfirmPassword, "moi123");
        tap(form, R.id.btnSavePassword);
        waitForToast(main.getString(R.string.change_password_failed));
        type(form, R.id.edtOldPassword, "matkhau");
        tap(form, R.id.btnSavePassword);
        waitForToast(main.getString(R.string.change_password_successful));
        // A successful change clears the new-password field.
        assertEquals("", text(form, R.id.edtNewPassword));
        assertNotNull(login("lan@example.com", "moi123").success().getData());
        // After the change the old password must fail. A failed login is seen as a non-null error.
        assertNotNull(login("lan@example.com", "matkhau").error);
    }

    @Test
    public void contactCallsAfterThePhonePermissionAndWritesMail() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        tap(page(login, SignInFragment.class), R.id.tvContact);
        // tvContact starts ContactActivity, and the test launches it from the recorded intent so
        // it receives the same extras.
        ContactActivity contact = launch(ContactActivity.class, shadowOf(login).getNextStartedActivity());
        contact.findViewById(R.id.tvPhoneNumber).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every activity started so far. None of them may be a call before CALL_PHONE is
        // granted.
        for (Intent started; (started = shadowOf(contact).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.tvPhoneNumber).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the same tap places an ACTION_CALL to the number in the
        // phone_contact_number string.
        assertEquals("tel:" + contact.getString(R.string.phone_contact_number), call.getDataString());

        contact.findViewById(R.id.tvEmail).performClick();
        // The mail is sent through a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(contact.getString(R.string.email_contact_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Pro: the box switches each screen to English and back; English stays for the next start. */
    @Test
    public void languageBoxSwitchesLoginMainAndContactScreens() throws Exception {
        toEnglishAndBack(launch(LoginActivity.class, null), R.id.ivSwitchLangAppp, R.id.btnSignin, "Đăng nhập", "Sign in");
        toEnglishAndBack(launch(MainActivity.class, null), R.id.ivSwitchLang, R.id.txtShowAll, "Hiển thị tất cả", "Show all");
        toEnglishAndBack(launch(ContactActivity.class, null), R.id.ivSwitchLangAppp, R.id.tvHeader, "Liên hệ", "Contact");

        // English is left on before a fresh launch, which must start in English with the box
        // checked. The last toggle switches back so the test ends in Vietnamese.
        toggle(launch(LoginActivity.class, null), R.id.ivSwitchLangAppp);
        LoginActivity restarted = launch(LoginActivity.class, null);
        assertEquals("Sign in", text(restarted, R.id.btnSignin));
        assertTrue(((CheckBox) restarted.findViewById(R.id.ivSwitchLangAppp)).isChecked());
        toggle(restarted, R.id.ivSwitchLangAppp);
    }

    /**
     * Checks a label in Vietnamese, toggles to English and checks it, then toggles back and checks
     * the Vietnamese text again. Each toggle swaps in the restarted activity.
     */
    private static void toEnglishAndBack(Activity screen, int box, int label, String vietnamese, String english) {
        assertEquals(vietnamese, text(screen, label));
        Activity restarted = toggle(screen, box);
        assertEquals(english, text(restarted, label));
        assertEquals(vietnamese, text(toggle(restarted, box), label));
    }

    private static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume before idle runs its posted
        // work.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the language box; the screen restarts itself. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> A toggle(A activity, int box) {
        // The click must finish the activity. The relaunch uses the intent it started, so the new
        // instance is of the same class and has the same extras.
        activity.findViewById(box).performClick();
        assertTrue(activity.isFinishing());
        return launch((Class<A>) activity.getClass(), shadowOf(activity).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int width(ImageView view) {
        // The cast assumes the view holds a BitmapDrawable; any other drawable makes it throw
        // instead of returning a width.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** Opens the main menu with ivMenu and picks an item. */
    private static void menu(MainActivity main, int item) {
        main.findViewById(R.id.ivMenu).performClick();
        // The popup is shown by ivMenu. Its listener is called directly with the requested item,
        // just as a tap on that entry would be.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Only fragments attached to the activity's own fragment manager are searched, and the
        // first instance of the type wins. If none is found, the test fails with the fragment's
        // name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Every tap idles the looper, so click handlers and posted work have run before the caller's
     * next assertion.
     */
    private static void tap(View form, int id) {
        form.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due within that time.
        // Delayed posts therefore run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitForToast(String text) throws Exception {
        // Waits until the latest toast has exactly this text. A different toast earlier or later
        // does not satisfy it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
