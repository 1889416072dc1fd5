/*
 * Base activity for the app's screens. It fixes the UI language before creation and reports start
 * and stop to Google Analytics. It also offers a login check, a confirmed logout flow and progress
 * dialog helpers. Logout runs logOut, then a confirm dialog, then showDialog and the server
 * request, with logoutResponseListener closing the dialog and, on success, clearing the cached
 * user and opening LoginActivity. progressDialogUtils is the one dialog handle shared by
 * showDialog and dismissDialog. Non-pro builds are always forced to Vietnamese.
 */
package com.qs.iculibrary;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.qs.application.AppSharedPreferences;
import com.qs.application.ICUApplication;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.model.StatusResponse;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.DialogUtils;
import com.draverio.util.LanguageUtils;
import com.draverio.util.ProgressDialogUtils;
import com.draverio.util.StringUtils;

public class AnalyticActivity extends AppCompatActivity {
    public static final String TAG = AnalyticActivity.class.getSimpleName();

    /**
     * On error the dialog is closed and the failure only logged, so the cached user stays in place
     * and the screen does not change.
     */
    private ResponseListener<Response<StatusResponse>> logoutResponseListener = new ResponseListener<Response<StatusResponse>>() {

        @Override
        public void onSuccess(final Response<StatusResponse> response) {
            try {
                dismissDialog();
                // Clear cache user
                ICUApplication.setUser(null);
                LoginActivity.callIntent(AnalyticActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception ex) {
            try {
                dismissDialog();
                Logger.d(TAG, ex.getMessage());
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }
        }
    };
    /**
     * Handle to the current progress dialog; dismissDialog closes it but keeps the reference, and
     * showDialog replaces it.
     */
    protected ProgressDialogUtils progressDialogUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language choice: a pro build with stored "en" uses English; a non-pro build, or a pro
        // build with nothing stored, uses Vietnamese.
        String lang = ManageSharedPreferences.getString(Constants.LANG_KEY);
        if (!ICUUtilities.isVersionPro()) lang = Constants.LOCALE_VI;
        if (lang == null) lang = Constants.LOCALE_VI;

        // Applied before super.onCreate so the locale is already in place when this activity and
        // its subclasses load resources.
        LanguageUtils.configLanguageApp(this, lang);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Analytics sees each visible period of the
        // activity.
        GoogleAnalytics.getInstance(this)
                .reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Create project folder
        ICUApplication.createProjectFolder();
        ICUApplication.getUserResponse();
    }

    /**
     * Changes the locale of this activity only and stores nothing; callers persist the choice and
     * restart the screen themselves. Non-pro builds still get Vietnamese whatever is passed.
     */
    protected void switchLang(String lang) {
        try {
            String appliedLang = lang;
            if (!ICUUtilities.isVersionPro())
                appliedLang = Constants.LOCALE_VI;
            LanguageUtils.configLanguageApp(this, appliedLang);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this)
                .reportActivityStop(this);
    }

    /**
     * Logged in means some login object is stored under USER_LOGIN; its content is not inspected.
     */
    public boolean checkLogin() {
        boolean isLogin = false;
        Object storedUser = AppSharedPreferences.getLogin(Constants.USER_LOGIN);
        if (storedUser != null) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Does nothing when offline and only logs when no API token is held. Otherwise it asks for
     * confirmation, and on OK shows a progress dialog and sends the logout request, whose result
     * goes to logoutResponseListener.
     */
    public void logOut() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (StringUtils.isEmpty(ICUApplication.getApiToken())) {
                    Log.e("getApiToken", "getApiToken is null");
                } else {
                    DialogUtils.confirmBox(this, 0, getString(R.string.app_name), getString(R.string.confirm_logout),
                            getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    try {
                                        dialog.dismiss();
                                        // Call request logout user to server
                                        Logger.d(TAG, "==> Logout");
                                        // Show dialog
                                        showDialog();
                                        Service.requestLogoutUser(new TypeReference<Response<StatusResponse>>() {
                                        }, logoutResponseListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any earlier dialog is dismissed first so repeated calls leave at most one progress dialog
     * from this activity on screen.
     */
    public void showDialog() {
        try {
            if (progressDialogUtils != null) {
                progressDialogUtils.dismissDialog();
            }
            progressDialogUtils = new ProgressDialogUtils();
            progressDialogUtils.showDialog(this, getString(R.string.loading));
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }

    public void dismissDialog() {
        try {
            if (progressDialogUtils != null) {
                progressDialogUtils.dismissDialog();
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }
}
