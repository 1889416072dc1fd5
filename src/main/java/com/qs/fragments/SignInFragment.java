/*
 * Sign-in screen for the login activity. On view creation it hides the keyboard, asks for camera
 * permission and starts GCM registration, whose callback stores the device token. Tapping sign-in
 * checks the permission and both fields, then sends email, password, token and device type through
 * Service.requestLoginUser with this fragment as listener. onSuccess stores the returned user in
 * ICUApplication and opens MainActivity, while onError shows a failure toast. Links on the form
 * open the forgot-password fragment and ContactActivity.
 */
package com.qs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.application.ICUApplication;
import com.qs.iculibrary.ContactActivity;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.model.UserResponse;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.fragment.FragmentUtils;
import com.draverio.gcm.Gcm;
import com.draverio.permission.PermissionUtils;
import com.draverio.listener.TokenListener;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.Hashtable;
import java.util.Map;

public class SignInFragment extends BaseLoginFragment implements ResponseListener<Response<UserResponse>> {

    private static final String TAG = SignInFragment.class.getSimpleName();

    private TextView tvForgotPassword = null;

    private Button btnSignin;
    private EditText edtEmail;
    private EditText edtPassword;
    /**
     * Filled asynchronously by the GCM callback. signIn sends whatever value is here at tap time,
     * so signing in before the token arrives sends the initial value.
     */
    private String deviceToken = "";

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both keyboard helpers are called: one with the activity alone, one with the root view as
        // well.
        KeyboardUtils.hideSoftKeyboard(loginActivity);
        KeyboardUtils.hideKeyboard(view, loginActivity);
        setUpViews(view);

        ICUUtilities.requestPermissionCamera(loginActivity);

        // The sender id depends on ICUUtilities.isVersionPro. The token listener may fire after
        // the user has already tapped sign-in.
        Gcm.initGcm(loginActivity, ICUUtilities.isVersionPro() ? "YOUR_GCM_SENDER_ID_PRO" : "YOUR_GCM_SENDER_ID", new TokenListener() {
            @Override
            public void onReceived(String token) {
                deviceToken = token;
                Log.e("deviceToken", "deviceToken received");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the shared permission request code is handled, and its result triggers the camera
        // permission request again; other codes are ignored.
        switch(requestCode){
            case PermissionUtils.REQUEST_CODE_PERMISSION:
                ICUUtilities.requestPermissionCamera(loginActivity);
                break;

        }
    }

    private void setUpViews(View view) {
        try {
            edtEmail = (EditText) view.findViewById(R.id.edtEmail);
            edtPassword = (EditText) view.findViewById(R.id.edtPassword);
            btnSignin = (Button) view.findViewById(R.id.btnSignin);
            tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);

            btnSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });

            tvForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPassword();
                }
            });

            // tvContact opens ContactActivity from the host activity.
            view.findViewById(R.id.tvContact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactActivity.callIntent(getActivity());
                }
            });

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void resetPassword() {
        try {
            // Offline, the tap does nothing and shows no message.
            if (NetworkUtils.isNetworkAvailable(loginActivity)) {
                // displayFragment is called on the login activity before ForgotPasswordFragment
                // takes this fragment's place.
                loginActivity.displayFragment();
                FragmentUtils.replaceFragment(loginActivity, ForgotPasswordFragment.newInstance());
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Checks email, then password; the first empty field gets focus, and the method returns false
     * without any message. Values are not trimmed here, unlike in sign-up, and any exception also
     * yields false.
     */
    private boolean isValid() {
        boolean valid = false;
        try {
            if (StringUtils.isEmpty(edtEmail.getText().toString())) {
                edtEmail.requestFocus();
            } else if (StringUtils.isEmpty(edtPassword.getText().toString())) {
                edtPassword.requestFocus();
            } else {
                valid = true;
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

        return valid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void signIn() {
        try {
            // requestPermissionCamera runs on every tap before validation. When it returns true,
            // isValid is not evaluated and no request is sent.
            if (!ICUUtilities.requestPermissionCamera(loginActivity) && isValid()) {
                Map<String, String> params = new Hashtable<>();
                params.put("email", edtEmail.getText().toString());
                params.put("password", edtPassword.getText().toString());
                params.put("pushNotification", deviceToken);
                // The platform is sent as the fixed string android alongside the GCM token.
                params.put("deviceType", "android");

                // The network check comes after validation, so an offline tap with valid fields
                // shows neither a dialog nor an error.
                if (NetworkUtils.isNetworkAvailable(loginActivity)) {
                    showDialog();
                    Service.requestLoginUser(params, new TypeReference<Response<UserResponse>>() {
                    }, this);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccess(Response<UserResponse> response) {
        try {
            dismissDialog();
            // A null response or null data only dismisses the dialog; no toast or navigation
            // follows.
            if (response != null && response.getData() != null) {
                ToastUtils.showToast(loginActivity, getString(R.string.login_success));
                UserResponse userResponse = response.getData();
                // The user is stored application-wide before MainActivity starts.
                ICUApplication.setUser(userResponse);
                MainActivity.callIntent(getContext());
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        try {
            dismissDialog();
            // Every failure shows the same login_error text; the exception's message only goes to
            // the log.
            ToastUtils.showToast(loginActivity, getString(R.string.login_error));
            Logger.d(TAG, "error::" + e.getMessage());
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }
}
