/*
 * Base fragment that makes sure the project folder exists on each resume and lets subclasses show
 * or hide one loading progress dialog at a time.
 */
package com.qs.fragments;

import android.support.v4.app.Fragment;

import com.qs.application.ICUApplication;
import com.qs.iculibrary.R;
import com.draverio.logger.Logger;
import com.draverio.util.ProgressDialogUtils;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	protected ProgressDialogUtils progressDialogUtils = null;

	@Override
	public void onResume() {
		super.onResume();
		// Folder creation failures are only logged, so resuming the fragment never fails because
		// of them.
		try {
			ICUApplication.createProjectFolder();
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
	}

	protected void showDialog() {
		try {
			// Close any dialog still open before the reference is replaced, or it would stay on
			// screen with nothing left to close it.
			if (progressDialogUtils != null) {
				progressDialogUtils.dismissDialog();
			}
			progressDialogUtils = new ProgressDialogUtils();
			progressDialogUtils.showDialog(getActivity(), getString(R.string.loading));
		} catch (Exception ex) {
			Logger.e(ex.getMessage());
		}
	}

	protected void dismissDialog() {
		try {
			if (progressDialogUtils != null) {
				progressDialogUtils.dismissDialog();
			}
		} catch (Exception ex) {
			Logger.e(ex.getMessage());
		}
	}
}
