/*
 * Serves two fixed pages, making a new fragment for a position on demand and titling it from
 * string resources.
 */
package com.qs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs.fragments.SignInFragment;
import com.qs.fragments.SignUpFragment;
import com.qs.iculibrary.R;

/**
 * The two pages of LoginActivity: 0 sign in (LoginActivity.goLogin selects it), 1 sign up.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public LoginPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives sign up. Positions asked for stay below getCount, which
        // is 2.
        return position == 0 ? SignInFragment.newInstance() : SignUpFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same split as getItem: 0 is sign in, and any other position is sign up.
        return context.getString(position == 0 ? R.string.tab_sign_in : R.string.tab_sign_up);
    }
}
