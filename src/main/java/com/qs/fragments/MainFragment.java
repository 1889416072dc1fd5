/*
 * Hosts a patient record as six tabs in a ViewPager, with a matching row of image buttons. It
 * keeps the pager page, the selected button and the last-tab index in
 * FragmentUtils.currentPositionTab in step. newInstance stores the PatientData both in
 * FragmentUtils and in the arguments. onViewCreated builds the six child fragments, hands them and
 * their titles to ViewPageAdapter, and reopens the remembered tab. A button click moves the pager,
 * and each page change then runs setInitTab, which selects the button, records the index and asks
 * that tab to reload its data.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qs.adapter.ViewPageAdapter;
import com.qs.iculibrary.R;
import com.qs.model.PatientData;
import com.qs.utilities.Constants;
import com.qs.utilities.FragmentUtils;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;

import java.util.ArrayList;

public class MainFragment extends BaseKhamChuaBenhFragment {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Threshold for showing the footbar: with an adapter count of 1 the footbar is GONE (1 <= 1),
     * and with a count of 6 it is VISIBLE.
     */
    public static final int NUMBER_DISPLAY_TAB = 1;

    /**
     * Tab indexes. They must match the order in which fragments are added to fragmentList and the
     * order of titles in lstTitle, because the pager position and setInitTab both use them.
     */
    public static final int HANH_CHINH = 0;
    public static final int KHAM = 1;
    public static final int XET_NGHIEM = 2;
    public static final int VI_SINH = 3;
    public static final int THAM_DO = 4;
    public static final int DIEU_TRI = 5;
    /**
     * Child fragments in pager order. Being a field, the list outlives the view, so onViewCreated
     * clears it before refilling it.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    public ViewPager vpViewPager;
    public PagerTabStrip pagerHeader;
    public ImageView btnHanhChinh, btnKham, btnXetNghiem, btnThamDo, btnViSinh, btnDieuTri;
    public View footbar;
    private ViewPageAdapter viewPageAdapter = null;
    private HanhChinhFragment hanhChinhFragment;
    private KhamFragment khamFragment;
    private CategoryFragment xetNghiemFragment;
    private CategoryFragment viSinhFragment;
    private CategoryFragment thamDoChucNangFragment;
    private CategoryFragment dieuTriFragment;

    /**
     * Publishes the patient through the static FragmentUtils.patientData and also stores it
     * serialized in the arguments under KEY_BENH_NHAN.
     */
    public static MainFragment newInstance(PatientData patientData) {
        FragmentUtils.patientData = patientData;
        MainFragment mainFragment = new MainFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(KEY_BENH_NHAN, patientData);
        mainFragment.setArguments(mBundle);
        return mainFragment;
    }

    /**
     * Removes every non-null fragment in fragmentList in one transaction on the activity's support
     * fragment manager, then empties the list. An empty list does nothing, and any exception is
     * only logged.
     */
    private void clearFragment() {
        try {
            if (fragmentList != null && fragmentList.size() > 0) {
                FragmentManager frMan = MainFragment.this.mainActivity.getSupportFragmentManager();
                FragmentTransaction frTr = frMan.beginTransaction();
                for (final Fragment fr : fragmentList) {
                    if (fr != null) {
                        frTr.remove(fr);
                    }
                }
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
        // Back navigation runs this fragment's onDestroy and then replaces the screen with a new
        // BenhNhanFragment. Any exception only prints its stack trace.
        mainActivity.backListener = () -> {
            try {
                onDestroy();
                FragmentUtils.replaceFragment(mainActivity, BenhNhanFragment.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            vpViewPager = (ViewPager) view.findViewById(R.id.vpViewPager);
            pagerHeader = (PagerTabStrip) view.findViewById(R.id.pager_header);
            btnHanhChinh = view.findViewById(R.id.imv_hanhchinh);
            btnHanhChinh.setOnClickListener(v -> onClickHanhChinh());
            btnKham = view.findViewById(R.id.imv_kham);
            btnKham.setOnClickListener(v -> onClickKham());
            btnXetNghiem = view.findViewById(R.id.imv_xetnghiem);
            btnXetNghiem.setOnClickListener(v -> onClickXetNghiem());
            btnThamDo = view.findViewById(R.id.imv_thamdo);
            btnThamDo.setOnClickListener(v -> onClickThamDo());
            btnViSinh = view.findViewById(R.id.imv_visinh);
            btnViSinh.setOnClickListener(v -> onClickViSinh());
            btnDieuTri = view.findViewById(R.id.imv_dieutri);
            btnDieuTri.setOnClickListener(v -> onClickDieuTri());
            footbar = view.findViewById(R.id.footbar);
            KeyboardUtils.dontShowKeyboardActivity(mainActivity);
            KeyboardUtils.hideKeyboard(view, mainActivity);
            // Emptied first so that a recreated view does not append a second set of six tabs to
            // the list that survived.
            fragmentList.clear();
            // Thêm các tab cho viewpager

            hanhChinhFragment = HanhChinhFragment.newInstance(patientData);
            // Runs after HanhChinhFragment hands back a saved patient. The adapter is refreshed,
            // so its page count may change, and the footbar visibility is recomputed with the same
            // rule as in onResume.
            hanhChinhFragment.benhNhanConsumer = savedPatient -> {
                try {
                    viewPageAdapter.notifyDataSetChanged();
                    if (viewPageAdapter.getCount() <= NUMBER_DISPLAY_TAB) {
                        footbar.setVisibility(View.GONE);
                    } else {
                        footbar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            };
            fragmentList.add(hanhChinhFragment);
            khamFragment = KhamFragment.newInstance(patientData);
            fragmentList.add(khamFragment);
            xetNghiemFragment = CategoryFragment.newInstance(patientData, Constants.TAB_XET_NGHIEM);
            fragmentList.add(xetNghiemFragment);
            viSinhFragment = CategoryFragment.newInstance(patientData, Constants.TAB_VI_SINH);
            fragmentList.add(viSinhFragment);
            thamDoChucNangFragment = CategoryFragment.newInstance(patientData, Constants.TAB_THAM_DO_CHUC_NANG);
            fragmentList.add(thamDoChucNangFragment);
            dieuTriFragment = CategoryFragment.newInstance(patientData, Constants.TAB_DIEU_TRI);
            fragmentList.add(dieuTriFragment);

            // Titles in the same order as fragmentList, index 0 through 5.
            String[] lstTitle = {getString(R.string.hanhchinh),
                    getString(R.string.kham),
                    getString(R.string.xetnghiem),
                    getString(R.string.vi_sinh), getString(R.string.thamdo),
                    getString(R.string.dieu_tri)};

            viewPageAdapter = new ViewPageAdapter(getChildFragmentManager(), fragmentList, lstTitle, patientData);
            vpViewPager.setAdapter(viewPageAdapter);
            // Restores the tab remembered in FragmentUtils, so coming back to this screen reopens
            // the last tab. This runs before the listener is added, so the first selection does
            // not also pass through onPageSelected.
            setInitTab(FragmentUtils.currentPositionTab);
            vpViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Clears every button first, because the onClick methods only select their own
                    // button. setInitTab then reselects the button for this position and reloads
                    // its data. The pager is already on this position, so the setCurrentItem call
                    // inside setInitTab does not move it again.
                    unselectAllButtons();
                    setInitTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Maps a page index to its tab: selects the button and pager page, stores the index in
     * FragmentUtils.currentPositionTab and calls that tab's onLoadData. An index outside 0 to 5
     * does nothing. Each case catches its own exceptions, so a failed load is logged without
     * reaching the caller.
     */
    private void setInitTab(int position) {
        switch (position) {
            case HANH_CHINH:
                try {
                    onClickHanhChinh();
                    FragmentUtils.currentPositionTab = HANH_CHINH;
                    hanhChinhFragment.onLoadData();
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
            case KHAM:
                try {
                    onClickKham();
                    FragmentUtils.currentPositionTab = KHAM;
                    khamFragment.onLoadData();
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
            case XET_NGHIEM:
                try {
                    onClickXetNghiem();
                    FragmentUtils.currentPositionTab = XET_NGHIEM;
                    // Only the four CategoryFragment tabs are null-checked. A null fragment here
                    // still gets its button selected and its index stored.
                    if (xetNghiemFragment != null) {
                        xetNghiemFragment.onLoadData();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
            case VI_SINH:
                try {
                    onClickViSinh();
                    FragmentUtils.currentPositionTab = VI_SINH;
                    if (viSinhFragment != null) {
                        viSinhFragment.onLoadData();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
            case THAM_DO:
                try {
                    onClickThamDo();
                    FragmentUtils.currentPositionTab = THAM_DO;
                    if (thamDoChucNangFragment != null) {
                        thamDoChucNangFragment.onLoadData();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
            case DIEU_TRI:
                try {
                    onClickDieuTri();
                    FragmentUtils.currentPositionTab = DIEU_TRI;
                    if (dieuTriFragment != null) {
                        dieuTriFragment.onLoadData();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                break;
        }
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Recomputes the footbar on each resume. If onViewCreated failed before the adapter
            // was built, the null adapter throws and the exception is only logged.
            if (viewPageAdapter.getCount() <= NUMBER_DISPLAY_TAB) {
                footbar.setVisibility(View.GONE);
            } else {
                footbar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    //region Onclick button tab
    public void onClickHanhChinh() {
        // Each onClick method selects only its own button and smoothly scrolls the pager to its
        // index. Other buttons are cleared later by onPageSelected. Clicking the current tab
        // changes no page, so no reload follows.
        try {
            btnHanhChinh.setSelected(true);
            vpViewPager.setCurrentItem(HANH_CHINH, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    public void onClickKham() {
        try {
            btnKham.setSelected(true);
            vpViewPager.setCurrentItem(KHAM, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    public void onClickXetNghiem() {
        try {
            btnXetNghiem.setSelected(true);
            vpViewPager.setCurrentItem(XET_NGHIEM, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    public void onClickViSinh() {
        try {
            btnViSinh.setSelected(true);
            vpViewPager.setCurrentItem(VI_SINH, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    public void onClickThamDo() {
        try {
            btnThamDo.setSelected(true);
            vpViewPager.setCurrentItem(THAM_DO, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    public void onClickDieuTri() {
        try {
            btnDieuTri.setSelected(true);
            vpViewPager.setCurrentItem(DIEU_TRI, true);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Clears the selected state of all six buttons. An exception, for example from a button not
     * yet bound, is only logged.
     */
    private void unselectAllButtons() {
        try {
            btnKham.setSelected(false);
            btnHanhChinh.setSelected(false);
            btnThamDo.setSelected(false);
            btnXetNghiem.setSelected(false);
            btnViSinh.setSelected(false);
            btnDieuTri.setSelected(false);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
    //endregion
}
