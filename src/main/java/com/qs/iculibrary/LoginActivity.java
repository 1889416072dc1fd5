/*
 * Hosts the account screens: a tab bar over a pager of login pages, and a frame that replaces them
 * for password reset. displayViewpager and displayFragment switch between these two modes, and the
 * toolbar's back arrow leaves the frame mode before it closes the screen. In the pro version, a
 * checkbox in the header switches the language between English and Vietnamese, stores the choice
 * and restarts this screen. When a user response is already held by the application, the screen
 * opens the main activity and closes at once.
 */
package com.qs.iculibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.qs.adapter.LoginPagerAdapter;
import com.qs.application.ICUApplication;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.draverio.logger.Logger;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.KeyboardUtils;

public class LoginActivity extends AnalyticActivity {

    /**
     * Request code used by newInstance; callers match it in their activity result handling.
     */
    public static final int REQUEST_CODE = 1000;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LoginPagerAdapter mLoginPagerAdapter;
    private TabLayout tabs;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private View viewHeader;
    private CheckBox ivSwitchLang;
    private Toolbar toolbar;
    private FrameLayout flMainContent;

    /**
     * With isClearTask, NEW_TASK allows starting from a non-activity context, and CLEAR_TOP closes
     * any activities above an existing login screen in that task.
     */
    public static void callIntent(Context context, boolean isClearTask) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            if (isClearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Started for a result, so the calling activity is told when this screen closes; the language
     * restart forwards that result on.
     */
    public static void newInstance(Activity context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            KeyboardUtils.hideSoftKeyboard(LoginActivity.this);
            // The title is set on the toolbar directly and also on the framework action bar when
            // that one exists.
            toolbar.setTitle(getString(R.string.account)); //set Title for toolbar
            if (getActionBar() != null) {
                getActionBar().setTitle(R.string.account);
                getActionBar().setDisplayShowTitleEnabled(true);
            }
            tabs = (TabLayout) findViewById(R.id.tabs);
            flMainContent = (FrameLayout) findViewById(R.id.flMainContent);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBack();
                }
            });
            // Create the adapter that will return a fragment for each of the
            // sections of the activity.
            mLoginPagerAdapter = new LoginPagerAdapter(LoginActivity.this, getSupportFragmentManager());
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mLoginPagerAdapter);
            // This finds the same view already held in tabs; linking it to the pager creates one
            // tab per adapter page.
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            // The screen always starts in tab mode, with the reset frame hidden.
            displayViewpager();
            viewHeader = findViewById(R.id.header_app);
            ivSwitchLang = (CheckBox) viewHeader.findViewById(R.id.ivSwitchLangAppp);
            ivSwitchLang.setVisibility(View.GONE);
            if (ICUUtilities.isVersionPro()) {
                ivSwitchLang.setVisibility(View.VISIBLE);
                // The box is checked exactly when English is the stored language. It is set before
                // the listener is attached, so this initial state starts no restart.
                ivSwitchLang.setChecked(Constants.LOCALE_EN.equalsIgnoreCase(ManageSharedPreferences.getString(Constants.LANG_KEY)));
                // khi click button
                ivSwitchLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            String curLang = ManageSharedPreferences.getString(Constants.LANG_KEY);
                            // A change acts only when the stored language differs from the new
                            // state; the language is switched, then saved, then the screen is
                            // restarted, so the new instance reads the stored value.
                            if (isChecked && !Constants.LOCALE_EN.equalsIgnoreCase(curLang)) {
                                switchLang(Constants.LOCALE_EN);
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
            // Runs after all setup: if a user is already logged in, the main screen opens and this
            // one closes.
            if (ICUApplication.getUserResponse() != null) {
                MainActivity.callIntent(LoginActivity.this);
                finish();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    private void startActivityWhenChangeLanguage() {
        try {
            // A fresh instance opens on top and this one then closes, reloading text in the new
            // language; a result that a caller awaits from this screen is forwarded to it.
            startActivity(new Intent(LoginActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void onClickBack() {
        try {
            // In reset mode, the back arrow returns to the tabs with the account title; in tab
            // mode, it closes the screen.
            if (flMainContent.getVisibility() == View.VISIBLE) {
                setTitle(getString(R.string.account));
                displayViewpager();
            } else {
                finish();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Sets the title on the toolbar, the support action bar and the framework action bar,
     * whichever of them exist.
     */
    public void setTitle(String title) {
        try {
            toolbar.setTitle(title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
            if (getActionBar() != null) {
                getActionBar().setDisplayShowTitleEnabled(true);
                getActionBar().setTitle(title);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }


    /**
     * Tab mode: the pager and tabs are shown, the frame is hidden, and the up arrow is removed
     * because there is nothing to go back to within the screen.
     */
    public void displayViewpager() {
        try {
            mViewPager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            flMainContent.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }


    /**
     * Reset mode: the up arrow and reset title are shown, and the frame replaces the pager and
     * tabs; onClickBack undoes this through displayViewpager.
     */
    public void displayFragment() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.reset_password));
            mViewPager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            flMainContent.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Moves the pager to its first page, index 0.
     */
    public void goLogin() {
        try {
            mViewPager.setCurrentItem(0);
            Logger.d(TAG, "==> go login");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
