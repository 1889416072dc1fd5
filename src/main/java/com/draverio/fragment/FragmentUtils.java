/*
 * Replaces the fragment in a single container whose id lives in a static field, so
 * setFragmentContentId must run before replaceFragment.
 */
package com.draverio.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentUtils: shows fragments in the container set once with setFragmentContentId.
 *
 */
public class FragmentUtils {

    private static int fragmentContentId;

    public static void setFragmentContentId(int contentId) {
        fragmentContentId = contentId;
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        try {
            // Exceptions, such as a commit after the activity's state is saved, are printed and
            // the swap is skipped.
            activity.getSupportFragmentManager().beginTransaction().replace(fragmentContentId, fragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
