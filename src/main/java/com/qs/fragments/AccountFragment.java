/*
 * Hosts the account screen, which is a tab strip over a ViewPager with two pages: the account-info
 * fragment and the change-password fragment. Each time the view is created, the static
 * fragmentList is rebuilt and handed to the pager adapter, and the tabs are then bound to the
 * pager. The list is static so that clearFragmentAccount can reach those page fragments and remove
 * them from the activity's fragment manager. The back handler installed in onAttach calls
 * clearFragmentAccount before switching to BenhNhanFragment.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qs.adapter.AccountPagerAdapter;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.listener.BackListener;
import com.qs.utilities.FragmentUtils;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BaseMainFragment {
    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Shared by every instance: onViewCreated refills it and clearFragmentAccount empties it.
     */
    public static List<Fragment> fragmentList = new ArrayList<>();
    private AccountPagerAdapter accountPagerAdapter;
    private TabLayout tabs;
    private ViewPager mViewPager;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null root means the container's layout params are not applied to the inflated view.
        return inflater.inflate(R.layout.fragment_account, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KeyboardUtils.hideSoftKeyboard(mainActivity);
        // Clearing first keeps the pager at exactly two pages when the view is created again,
        // instead of piling up old entries.
        fragmentList.clear();
        fragmentList.add(AccountInfoFragment.newInstance());
        fragmentList.add(ChangePasswordFragment.newInstance());

        tabs = (TabLayout) view.findViewById(R.id.tabs_account);
        accountPagerAdapter = new AccountPagerAdapter(mainActivity, getFragmentManager(), fragmentList);

        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(accountPagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabs.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure to set the header is only printed; the screen still shows.
            mainActivity.tvHeader.setText(R.string.account_info);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every non-null page fragment in one transaction and then empties the list. An empty
     * list does nothing, and any exception is logged and swallowed.
     */
    public static void clearFragmentAccount(MainActivity mainActivity) {
        try {
            if (fragmentList != null && fragmentList.size() > 0) {
                FragmentManager frMan = mainActivity.getSupportFragmentManager();
                FragmentTransaction frTr = frMan.beginTransaction();
                for (Fragment fr : fragmentList) {
                    if (fr != null) {
                        frTr.remove(fr);
                    }
                }
                // commit schedules the removal; it is not applied synchronously.
                frTr.commit();
                fragmentList.clear();
            }

        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Replaces whatever back handler the activity held before. On back, the page fragments
            // are removed, onDestroy is called directly, and the patient-list fragment is swapped
            // in.
            mainActivity.backListener = new BackListener() {

                @Override
                public void onBack() {
                    try {
                        clearFragmentAccount(mainActivity);
                        onDestroy();
                        FragmentUtils.replaceFragment(mainActivity, BenhNhanFragment.newInstance());
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            };
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
