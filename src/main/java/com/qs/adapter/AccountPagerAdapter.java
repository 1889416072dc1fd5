/*
 * Pages the given fragments in list order and titles them from a fixed array of two string ids.
 */
package com.qs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs.iculibrary.R;

import java.util.List;

/**
 * Pages of AccountFragment in list order: 0 account information, 1 change password.
 */
public class AccountPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are matched by position, so the list may hold at most two fragments. A third would
     * make getPageTitle throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {R.string.account_info, R.string.tab_change_password};
    private Context context;
    private List<Fragment> fragmentList;

    public AccountPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.context = context;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when it has not already added that page's
        // fragment.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
