/*
 * Base for fragments hosted by MainActivity: it keeps a reference to that activity when attached.
 * On each resume it hides the help icon and shows the search row only for BenhNhanFragment.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qs.application.ICUApplication;
import com.qs.iculibrary.MainActivity;
import com.draverio.logger.Logger;

public abstract class BaseMainFragment extends BaseFragment {
	private static final String TAG = BaseMainFragment.class.getSimpleName();
	protected MainActivity mainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any other host leaves mainActivity null.
			if (activity instanceof MainActivity) {
				mainActivity = (MainActivity) activity;
			}
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any exception in this block is logged at debug level, and the remaining visibility
			// changes are skipped.
			ICUApplication.createProjectFolder();

			mainActivity.ivHelp.setVisibility(View.GONE);

			if (this instanceof BenhNhanFragment && mainActivity != null) {
				mainActivity.trSearch.setVisibility(View.VISIBLE);
			} else {
				mainActivity.trSearch.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
	}

}
