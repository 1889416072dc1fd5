/*
 * Shows a fixed help text, built from a string resource rendered as HTML, and puts this screen's
 * title in the host header on every resume. While attached, it sets the host's back action to
 * replace the screen with BenhNhanFragment.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qs.iculibrary.R;
import com.qs.listener.BackListener;
import com.qs.utilities.FragmentUtils;
import com.draverio.logger.Logger;

public class HuongDanSuDungFragment extends BaseMainFragment {
    //region VARIABLES
    private static final String TAG = HuongDanSuDungFragment.class.getSimpleName();

    public TextView tvHuongDanSuDung;
    //endregion

    //region METHODS
    public static HuongDanSuDungFragment newInstance() {
        return new HuongDanSuDungFragment();
    }

    //region INITS
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_huongdansudung, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            tvHuongDanSuDung = view.findViewById(R.id.tvHuongDanSuDung);
            // Html.fromHtml turns the resource's markup into styled text for the TextView.
            tvHuongDanSuDung.setText(Html.fromHtml(getString(R.string.huong_dan_su_dung_content)));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // The host keeps a single backListener, so this assignment replaces whatever an
            // earlier fragment set; it stays in force until another fragment assigns its own. It
            // relies on mainActivity being usable right after super.onAttach.
            mainActivity.backListener = new BackListener() {
                @Override
                public void onBack() {
                    try {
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

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Setting the header in onResume restores this title each time the screen comes back
            // to the foreground.
            mainActivity.tvHeader.setText(getString(R.string.huong_dan_su_dung));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
    //endregion
    //endregion
}
