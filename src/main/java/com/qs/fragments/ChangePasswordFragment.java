/*
 * Lets a signed-in user change the password from three fields. The button runs changePassword,
 * which goes on only when the network check passes, ICUApplication.getUserResponse() is non-null
 * and isValid() accepts the fields. It then sends the trimmed new and old passwords for that
 * user's id. The fragment is its own ResponseListener: onSuccess clears the fields and shows a
 * success toast, onError shows a failure toast, and both dismiss the progress dialog
 * changePassword shows.
 */
package com.qs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.application.ICUApplication;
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

public class ChangePasswordFragment extends BaseMainFragment implements ResponseListener<Response<String>> {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private Button btnSavePassword;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyboardUtils.hideKeyboard(view, mainActivity);
        setUpViews(view);
    }

    private void setUpViews(View view) {
        try {
            edtOldPassword = view.findViewById(R.id.edtOldPassword);
            edtNewPassword = view.findViewById(R.id.edtNewPassword);
            edtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);
            btnSavePassword = view.findViewById(R.id.btnSavePassword);
            btnSavePassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changePassword();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void changePassword() {
        try {
            // The && chain short-circuits, so isValid() and its toasts run only when online and
            // signed in; when either of the first two checks fails, this method shows nothing.
            if (ICUUtilities.isNetworkAvailable(mainActivity) && ICUApplication.getUserResponse() != null && isValid()) {
                // The new_password and old_password values are trimmed, while isValid() checks the
                // untrimmed text; new and confirm both "  abc" pass validation and "abc" is sent.
                Map<String, String> params = new Hashtable<>();
                params.put("new_password", edtNewPassword.getText().toString().trim());
                params.put("old_password", edtOldPassword.getText().toString().trim());
                showDialog();
                Service.requestChangePassword(ICUApplication.getUserResponse().getId(),params, new TypeReference<Response<String>>(){},this);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    private void resetEditText() {
        try {
            edtOldPassword.setText("");
            edtNewPassword.setText("");
            edtConfirmPassword.setText("");
        }
        catch (Exception ex)
        {
            Logger.d(TAG, ex.getMessage());
        }
    }
    /**
     * Checks the three fields in order and stops at the first failure, showing one toast and
     * focusing that field; an exception also leaves valid false.
     */
    private boolean isValid() {
        boolean valid = false;
        try {
            if (StringUtils.isEmpty(edtOldPassword.getText().toString())) {
                ToastUtils.showToast(getActivity(), getString(R.string.err_empty_password));
                edtOldPassword.requestFocus();
            } else if (StringUtils.isEmpty(edtNewPassword.getText().toString())) {
                ToastUtils.showToast(getActivity(), getString(R.string.err_empty_password));
                edtNewPassword.requestFocus();
            } else if (StringUtils.isEmpty(edtConfirmPassword.getText().toString())) {
                ToastUtils.showToast(getActivity(), getString(R.string.err_empty_password));
                edtConfirmPassword.requestFocus();
            } else if (!(edtConfirmPassword.getText().toString().equals(edtNewPassword.getText().toString()))) {
                ToastUtils.showToast(getActivity(), getString(R.string.err_confirm_password));
                edtConfirmPassword.requestFocus();
            } else {
                valid = true;
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }

        return valid;
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            dismissDialog();
            // Empties all three fields, so another click fails isValid() until they are filled
            // again.
            resetEditText();
            ToastUtils.showToast(getActivity(), getString(R.string.change_password_successful));
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception ex) {
        try {
            dismissDialog();
            // The fields keep their text, so the user can retry without retyping.
            ToastUtils.showToast(getActivity(), getString(R.string.change_password_failed));
            Logger.d(TAG, ex.getMessage());
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }
}
