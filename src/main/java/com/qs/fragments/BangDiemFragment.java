/*
 * Shows score entries from the server as pages of a ViewPager, with a caption of the form
 * position/count. onViewCreated binds the views and attaches an adapter over the scoresModels
 * list. It then requests page 1 with a limit of 200. onSuccess appends the returned entries to
 * that same list, refreshes the adapter and resets the caption to the first entry. The back
 * handler replaces this screen with BenhNhanFragment, and onResume sets the header title.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.BangDiemViewPagerAdapter;
import com.qs.iculibrary.R;
import com.qs.listener.BackListener;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.model.ScoresModel;
import com.qs.model.ScoresResponse;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BangDiemFragment extends BaseMainFragment implements ResponseListener<Response<ScoresResponse>> {

    private static final String TAG = BangDiemFragment.class.getSimpleName();

    public TextView txtImageDescription;
    public ViewPager vpImageViewer;

    private BangDiemViewPagerAdapter bangDiemViewPagerAdapter;

    /**
     * The adapter is built over this list, and onSuccess appends to it, so entries from repeated
     * successful replies accumulate.
     */
    private List<ScoresModel> scoresModels = new ArrayList<>();

    private final static int PAGE_DEFAULT = 1;

    /**
     * page starts at 1 and is passed to loadData; totalPage takes the total the server reports.
     */
    private int page = PAGE_DEFAULT;
    private int totalPage = PAGE_DEFAULT;


    public static BangDiemFragment newInstance() {
        return new BangDiemFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null root means the container's layout params are not applied.
        return inflater.inflate(R.layout.fragment_bangtinh, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            txtImageDescription = (TextView) view.findViewById(R.id.txt_image_description);
            vpImageViewer = (ViewPager) view.findViewById(R.id.vpImageViewer);

            // The adapter must exist before loadData, because onSuccess refreshes it only when it
            // is non-null.
            updateUI();
            // The list is still empty at this point, so the caption stays unchanged until
            // onSuccess calls setText again.
            setText(0);
            loadData(page);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * Converts the zero-based position to one-based. Example: position 2 with 5 entries shows 3/5.
     * An empty list leaves the caption as it was.
     */
    private void setText(int position) {
        try{
            if (scoresModels != null && scoresModels.size() > 0) {
                txtImageDescription.setText((position + 1) + "/" + scoresModels.size());
            }
        }catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    public void updateUI() {
        try {
            bangDiemViewPagerAdapter = new BangDiemViewPagerAdapter(mainActivity, scoresModels);
            vpImageViewer.setAdapter(bangDiemViewPagerAdapter);
            vpImageViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the caption in step with the page the user swipes to.
                    setText(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Replaces the activity's current back handler; back switches to the patient-list
            // fragment.
            mainActivity.backListener = new BackListener() {

                @Override
                public void onBack() {
                    try {
                        FragmentUtils.replaceFragment(mainActivity,BenhNhanFragment.newInstance());
                    } catch (Exception e) {
                        Logger.d(TAG, e.getMessage());
                    }
                }
            };
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mainActivity.tvHeader.setText(getString(R.string.txt_bantinh));
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * When offline, it returns without showing the dialog or sending a request. Parameters are
     * sent as strings, for example limit 200 and page 1.
     */
    private void loadData(int page) {
        try {
            if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                Map<String, String> params = new Hashtable<>();
                params.put("limit", "200");
                params.put("page", "" + page);
                showDialog();
                Service.requestScores(params, new TypeReference<Response<ScoresResponse>>() {

                }, this);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

    }

    @Override
    public void onSuccess(Response<ScoresResponse> response) {
        try {
            dismissDialog();
            Logger.d(TAG, "response:: " + response);
            totalPage = response.getData().getTotal();
            scoresModels.addAll(response.getData().getData());
            if (bangDiemViewPagerAdapter != null) {
                bangDiemViewPagerAdapter.notifyDataSetChanged(scoresModels);
                setText(0);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        dismissDialog();
        Logger.d(TAG, e.getMessage());
    }
}
