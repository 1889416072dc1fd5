/*
 * Sends a password reset request for an entered email from the login flow. onViewCreated sets the
 * activity title and wires the button to resetPassword. That method needs valid() to accept the
 * field and the network check to pass before it shows the progress dialog and calls
 * Service.requestResetPassword with the trimmed email. The fragment is its own ResponseListener;
 * both callbacks dismiss the dialog and show a toast.
 */
package com.qs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.iculibrary.LoginActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.Hashtable;
import java.util.Map;

public class ForgotPasswordFragment extends BaseLoginFragment implements ResponseListener<Response<Integer>> {
	private static final String TAG = ForgotPasswordFragment.class
			.getSimpleName();

	private EditText edtEmailRecvPass;
	private Button btnResetPassword;

	public static Fragment newInstance() {
		return new ForgotPasswordFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			((LoginActivity) getActivity()).setTitle(getString(R.string.reset_password));
			KeyboardUtils.hideKeyboard(view, loginActivity);
			edtEmailRecvPass = view.findViewById(R.id.edtEmail);
			btnResetPassword = view.findViewById(R.id.btnResetPassword);
			btnResetPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resetPassword();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetPassword() {
		try {
			// Validation runs before the network check. Without network, a valid email is not sent
			// and the no-network message is shown.
			if (valid()) {
				Map<String, String> params = new Hashtable<>();
				params.put("email", edtEmailRecvPass.getText().toString().trim());
				if (ICUUtilities.isNetworkAvailable(getActivity())) {
					showDialog();
					Service.requestResetPassword(params, new TypeReference<Response<Integer>>(){},this);
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, ex.getMessage());
		}

	}

	/**
	 * Rejects only an empty field; the text is not trimmed here, so a spaces-only entry passes and
	 * resetPassword sends an empty email. An exception inside also yields true.
	 */
	private boolean valid() {
		try {
			if (StringUtils.isEmpty(edtEmailRecvPass.getText().toString())) {
				ToastUtils.showToast(loginActivity, getString(R.string.err_empty_email));
				edtEmailRecvPass.requestFocus();
				return false;
			}
		} catch (Exception ex) {
			Logger.d(TAG, ex.getMessage());
		}

		return true;
	}

	@Override
	public void onSuccess(Response<Integer> response) {
		try {
			dismissDialog();
			// Shows the reset_password_header string as the confirmation; the response data is not
			// read.
			ToastUtils.showToast(getActivity(), getString(R.string.reset_password_header));
		} catch (Exception ex) {
			Logger.d(TAG, ex.getMessage());
		}
	}

	@Override
	public void onError(Exception ex) {
		try {
			// The exception itself is not logged here; only the toast reports the failure.
			dismissDialog();
			ToastUtils.showToast(getActivity(), getString(R.string.reset_password_error));
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
	}

}
