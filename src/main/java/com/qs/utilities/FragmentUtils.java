/*
 * Swaps the fragment in the main content frame and keeps process-wide static navigation state: the
 * last shown fragment's name, the selected patient, news and scores models, and the tab position.
 * All fields are public static, so any screen can read or overwrite them between calls.
 */
package com.qs.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.qs.fragments.MainFragment;
import com.qs.iculibrary.R;
import com.qs.model.NewsModel;
import com.qs.model.PatientData;
import com.qs.model.ScoresModel;
import com.draverio.logger.Logger;

public class FragmentUtils {
  private static final String TAG = FragmentUtils.class.getSimpleName();
  /**
   * Simple class name of the last fragment passed to replaceFragment; null until the first call.
   */
  public static String currentFragment = null;
  public static PatientData patientData = null;
  public static NewsModel newsModel = null;
  public static ScoresModel scoresModel = null;
  public static int currentPositionTab = 0;

  public static void replaceFragment(final FragmentActivity activity, final Fragment fragment) {
    // Only ClassCastException is caught below; any other exception from the transaction reaches
    // the caller.
    try {
      currentFragment = fragment.getClass().getSimpleName();
      // leaving the main screen resets the selected patient and tab
      if (!(fragment instanceof MainFragment)) {
        patientData = null;
        currentPositionTab = 0;
      }
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      // commit() schedules the replacement of whatever sits in R.id.flContent rather than running
      // it immediately.
      transaction.replace(R.id.flContent, fragment).commit();
    } catch (ClassCastException e) {
      Logger.e(TAG, e.getMessage());
    }
  }
}
