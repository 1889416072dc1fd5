/*
 * Hosts the app's main screen. On create it binds the header, search and menu views, picks the
 * first fragment from intent extras or from the screen name remembered in FragmentUtils, and
 * starts SyncDataService. In pro builds a checkbox switches between English and Vietnamese by
 * saving the locale and restarting the activity. The menu icon opens a popup whose items depend on
 * checkLogin(). Back presses go to a registered BackListener if one is set; otherwise a second
 * press within two seconds exits.
 */
package com.qs.iculibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.qs.broadcastreceiver.Notifier;
import com.qs.fragments.AccountFragment;
import com.qs.fragments.BangDiemFragment;
import com.qs.fragments.BenhNhanFragment;
import com.qs.fragments.HuongDanSuDungFragment;
import com.qs.fragments.MainFragment;
import com.qs.fragments.NewsDetailFragment;
import com.qs.fragments.NewsFragment;
import com.qs.listener.BackListener;
import com.qs.model.NewsModel;
import com.qs.model.PatientData;
import com.qs.services.SyncDataService;
import com.qs.utilities.Constants;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.ICUUtilities;
import com.draverio.logger.Logger;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

public class MainActivity extends AnalyticActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    public MenuItem mMenuLogin, mMenuLogout;
    private CheckBox ivSwitchLang;//dùng trong version pro
    /**
     * These public view fields are assigned in onCreate and stay null until it has run.
     */
    public TextView tvHeader;
    public ImageView ivHelp, ivMenu;
    public LinearLayout trSearch;
    public EditText etSearch;

    //region callIntent
    public static void callIntent(Context context) {
        // Any exception from starting the activity is caught and logged, so callers never see a
        // failure.
        try {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);


            ivSwitchLang = (CheckBox) findViewById(R.id.ivSwitchLang);
            tvHeader = (TextView) findViewById(R.id.tvHeader);
            ivHelp = (ImageView) findViewById(R.id.ivHelp);
            ivMenu = (ImageView) findViewById(R.id.ivMenu);
            etSearch = (EditText) findViewById(R.id.etSearch);
            trSearch = (LinearLayout) findViewById(R.id.trSearch);

            // The checkbox starts hidden and is shown only when isVersionPro() is true.
            ivSwitchLang.setVisibility(View.GONE);
            if (ICUUtilities.isVersionPro()) {
                ivSwitchLang.setVisibility(View.VISIBLE);
                // Checked means the saved language is English; any other saved value, including
                // none, leaves it unchecked.
                ivSwitchLang.setChecked(Constants.LOCALE_EN.equalsIgnoreCase(ManageSharedPreferences.getString(Constants.LANG_KEY)));
                ivSwitchLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // The saved language is re-read so that picking the language already
                            // stored does nothing. For example, checking the box while "en" is
                            // saved skips the restart.
                            String curLang = ManageSharedPreferences.getString(Constants.LANG_KEY);
                            if (isChecked && !Constants.LOCALE_EN.equalsIgnoreCase(curLang)) {
                                switchLang(Constants.LOCALE_EN);
                                // The locale is saved before the restart so the new activity reads
                                // it at the setChecked call and shows the matching box state.
                                ManageSharedPreferences.putString(Constants.LANG_KEY, Constants.LOCALE_EN);
                                startActivityWhenChangeLanguage();
                            } else if (!isChecked && !Constants.LOCALE_VI.equalsIgnoreCase(curLang)) {
                                switchLang(Constants.LOCALE_VI);
                                ManageSharedPreferences.putString(Constants.LANG_KEY, Constants.LOCALE_VI);
                                startActivityWhenChangeLanguage();
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }
                });
            }

            // Extras are tested in order: patient, news item, then the next-patients flag, and the
            // first key present wins. A key that is present but holds null falls back to
            // initFragment.
            if (getIntent() != null && getIntent().hasExtra(Notifier.KEY_BENH_NHAN)) {
                PatientData patientData = (PatientData) getIntent().getSerializableExtra(Notifier.KEY_BENH_NHAN);
                if (patientData != null) {
                    FragmentUtils.replaceFragment(this, MainFragment.newInstance(patientData));
                } else {
                    initFragment();
                }
            } else if (getIntent() != null && getIntent().hasExtra(Notifier.KEY_TIN_TUC)) {
                NewsModel newsModel = (NewsModel) getIntent().getSerializableExtra(Notifier.KEY_TIN_TUC);
                if (newsModel != null) {
                    FragmentUtils.replaceFragment(this, NewsDetailFragment.newInstance(newsModel));
                } else {
                    initFragment();
                }
            } else if (getIntent() != null && getIntent().hasExtra(BenhNhanFragment.KEY_SHOW_NEXT_PATIENTS)) {
                // The whole extras bundle is handed to BenhNhanFragment.
                FragmentUtils.replaceFragment(this, BenhNhanFragment.newInstance(getIntent().getExtras()));
            } else {
                initFragment();
            }
            registerForContextMenu(ivMenu);
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpPopupMenu(view);
                }
            });

            // The sync service is started every time onCreate runs, with a "key_user" extra of 16.
            Intent intentService = new Intent(this, SyncDataService.class);
            intentService.putExtra("key_user", 16);
            startService(intentService);
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * Restores the screen named by FragmentUtils.currentFragment, compared case-insensitively with
     * simple class names. An empty name or no match shows BenhNhanFragment. For example,
     * "MainFragment" with a null patientData fails the first test, matches no other branch, and so
     * ends on BenhNhanFragment.
     */
    private void initFragment() {
        try {
            if (!StringUtils.isEmpty(FragmentUtils.currentFragment)) {
                if (FragmentUtils.currentFragment.equalsIgnoreCase(MainFragment.class.getSimpleName()) && FragmentUtils.patientData != null) {
                    FragmentUtils.replaceFragment(this, MainFragment.newInstance(FragmentUtils.patientData));
                } else if (FragmentUtils.currentFragment.equalsIgnoreCase(BangDiemFragment.class.getSimpleName())) {
                    FragmentUtils.replaceFragment(this, BangDiemFragment.newInstance());
                } else if (FragmentUtils.currentFragment.equalsIgnoreCase(HuongDanSuDungFragment.class.getSimpleName())) {
                    FragmentUtils.replaceFragment(this, HuongDanSuDungFragment.newInstance());
                } else if (FragmentUtils.currentFragment.equalsIgnoreCase(NewsFragment.class.getSimpleName())) {
                    FragmentUtils.replaceFragment(this, NewsFragment.newInstance());
                } else if (FragmentUtils.currentFragment.equalsIgnoreCase(NewsDetailFragment.class.getSimpleName())) {
                    // NewsDetailFragment receives whatever FragmentUtils.newsModel currently
                    // holds.
                    FragmentUtils.replaceFragment(this, NewsDetailFragment.newInstance(FragmentUtils.newsModel));
                } else if (FragmentUtils.currentFragment.equalsIgnoreCase(AccountFragment.class.getSimpleName())) {
                    FragmentUtils.replaceFragment(this, AccountFragment.newInstance());
                } else {
                    FragmentUtils.replaceFragment(this, BenhNhanFragment.newInstance());
                }
            } else {
                FragmentUtils.replaceFragment(this, BenhNhanFragment.newInstance());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setUpPopupMenu(final View v) {
        try {
            // A new popup is built on every click, so its visibility settings are recomputed each
            // time.
            PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
            popupMenu.inflate(R.menu.menu_main);
            popupMenu.show();

            // Items are fetched by position 1 to 3 in menu_main and item 0 is left alone.
            // Reordering that menu resource changes which items get toggled.
            MenuItem account = popupMenu.getMenu().getItem(1);
            MenuItem login = popupMenu.getMenu().getItem(2);
            MenuItem logout = popupMenu.getMenu().getItem(3);

            /*account*/
            if (checkLogin()) {
                login.setVisible(false);
                logout.setVisible(true);
                account.setVisible(true);
            } else {
                account.setVisible(false);
                login.setVisible(true);
                logout.setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_account) {
                            // The old account fragment is cleared before a new one is put in its
                            // place.
                            AccountFragment.clearFragmentAccount(MainActivity.this);
                            FragmentUtils.replaceFragment(MainActivity.this, AccountFragment.newInstance());
                        } else if (itemId == R.id.action_contact) {
                            ContactActivity.callIntent(MainActivity.this);
                        } else if (itemId == R.id.action_login) {
                            // Opening login also finishes this activity, so it is not left
                            // underneath the login screen.
                            LoginActivity.callIntent(getApplicationContext(), true);
                            finish();
                        } else if (itemId == R.id.action_logout) {
                            logOut();
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                    // False is returned for every item, whether it was handled or not.
                    return false;
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * While this is non-null it receives every back press and the exit logic is skipped. It must
     * be set back to null to restore normal back handling.
     */
    public BackListener backListener = null;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    private boolean doubleClickBackToExit = false;

    @Override
    public void onBackPressed() {
        try {
            if (backListener == null) {
                if (doubleClickBackToExit) {
                    super.onBackPressed();
                    // After the normal back handling, the process is ended.
                    System.exit(0);
                } else {
                    doubleClickBackToExit = true;
                    ToastUtils.showToast(this, getString(R.string.double_tap_to_exit), Gravity.BOTTOM);
                    //reset lại giá trị doubleClickBackToExit = false
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleClickBackToExit = false;
                        }
                    }, 2000L);
                }
            } else {
                backListener.onBack();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    //region chuyển đổi Tiếng Anh - Việt -> clear toàn bộ các đối tượng gán giá trị language
    public boolean isLogin = false;

    /**
     * The language change takes effect by launching a fresh MainActivity and finishing this one,
     * which rebuilds the views and fragments.
     */
    private void startActivityWhenChangeLanguage() {
        try {
            callIntent(this);
            finish();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    //endregion
}
