/*
 * Application subclass that, at process start, sets up the shared services the app relies on:
 * Volley, a project folder with a log subfolder, the database, the image loader, shared
 * preferences, the sound player, the fragment container id and Flurry. After that it loads any
 * saved user. It keeps a static reference to itself and a static cached user. setUser writes both
 * the cache and the preferences, while getUserResponse refreshes the cache from the preferences.
 * getApiToken reads only the cache, so it returns an empty string until one of those two has
 * filled it.
 */
package com.qs.application;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.qs.database.DaoUtils;
import com.qs.iculibrary.R;
import com.qs.model.UserResponse;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.draverio.fragment.FragmentUtils;
import com.draverio.image.CustImageDownloader;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.logger.Logger;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.FileUtils;
import com.draverio.util.StringUtils;
import com.draverio.volley.VolleyUtils;

import java.io.File;

public class ICUApplication extends Application {

    /**
     * Set in onCreate and null before then, so getInstance and createProjectFolder depend on
     * onCreate having run.
     */
    private static ICUApplication mInstance;

    /**
     * Stays empty if the folder path can't be resolved, in which case no log folder is created and
     * the Logger path is not set.
     */
    public static String PATH_FOLDER_PROJECT = "";

    public static ICUApplication getInstance() {
        return mInstance;
    }

    public static void createProjectFolder() {
        try {
            PATH_FOLDER_PROJECT = FileUtils.getFolderPath(mInstance, Constants.PROJECT_NAME);
            if (!StringUtils.isEmpty(PATH_FOLDER_PROJECT)) {
                File fileLog = ICUUtilities.createFolder(PATH_FOLDER_PROJECT, Constants.FOLDER_LOG);
                Logger.setPath(fileLog.getAbsolutePath() , "Log" , "log");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            MultiDex.install(this);
            // Assigned before createProjectFolder runs, because that method passes mInstance as
            // the context.
            mInstance = this;
            // init Volley
            VolleyUtils.initVolley(this);
            // create folder project
            createProjectFolder();
            // init Database
            DaoUtils.newInstance(this);
            // init ImageLoader
            ImageLoaderUtils.initImageLoader(getApplicationContext(), 20, 50, new CustImageDownloader(getApplicationContext()));
            // init Share Preferences
            ManageSharedPreferences.setNameSharedPreferences("ICU554");
            // getUserResponse at the end reads from these preferences, so this setup must come before
            // it.
            ManageSharedPreferences.newInstance(this);
            // init Player sounds
            PlayerUtils.getInstance();
            PlayerUtils.getInstance().setContext(this);
            // set content frameLayout.
            FragmentUtils.setFragmentContentId(R.id.flMainContent);
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
            // Fills the static user cache at start so getApiToken can return a token without a
            // further call.
            getUserResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region ========================= user data=======================================================

    private static UserResponse userResponse;

    /**
     * Reads preferences on every call instead of returning the cache, and overwrites the cache
     * with the result even when that result is null.
     */
    public static UserResponse getUserResponse() {
        UserResponse result = null;
        try {
            userResponse = AppSharedPreferences.getLogin(Constants.USER_LOGIN);
            result = userResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static void setUser(UserResponse response) {
        try {
            userResponse = response;
            AppSharedPreferences.putLogin(Constants.USER_LOGIN, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getApiToken() {
        // An empty string stands for no user, so callers get a non-null value either way.
        return userResponse == null ? "" : userResponse.getApiToken();
    }
    //endregion ====================================================================================
}
