package com.qs.fragments;

import android.app.Activity;

import com.qs.iculibrary.LoginActivity;

/**
 * Base of the fragments hosted by LoginActivity, as BaseMainFragment is for MainActivity.
 */
public abstract class BaseLoginFragment extends BaseFragment {
	protected LoginActivity loginActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// loginActivity stays null when the host is not a LoginActivity.
		if (activity instanceof LoginActivity) {
			loginActivity = (LoginActivity) activity;
		}
	}
}
