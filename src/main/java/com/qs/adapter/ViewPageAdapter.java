/*
 * Serves a ViewPager from a prebuilt list of fragments with matching titles, while patientData
 * decides how many pages are reachable. Titles are read from lstTitle by position, so the array
 * needs at least as many entries as the pages shown.
 */
package com.qs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs.model.PatientData;

import java.util.ArrayList;

public class ViewPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList = null;
    private String[] lstTitle = null;
    private PatientData patientData = null;

    public ViewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, String[] lstTitle, PatientData patientData) {
        super(fm);
        this.fragmentList = fragmentList;
        this.lstTitle = lstTitle;
        this.patientData = patientData;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return lstTitle[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }
    // Only the first page is shown until the patient has an id
    @Override
    public int getCount() {
        // With three fragments, a null patient or an id of 0 gives 1 page, and an id of 5 gives 3.
        // The id is read on every call, so an id set later on the same object takes effect after
        // notifyDataSetChanged.
        return patientData != null && patientData.getMaBenhNhan() > 0 ? fragmentList.size() : 1;
    }
}
