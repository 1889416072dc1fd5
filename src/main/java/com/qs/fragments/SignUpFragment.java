/*
 * Registration form for the login activity. onViewCreated fills spinnerModels with a prompt entry
 * followed by fixed specialty choices, then setUpViews binds the widgets, builds the spinner
 * adapter over that list and wires the listeners. The user-type radio group sets typeUser and
 * shows the specialty block only for doctors, and the spinner stores the chosen entry in
 * spinnerModel. On sign-up, isValid checks the form and signUp posts the fields through
 * Service.requestRegisterUser with this fragment as listener. A successful status returns to the
 * login screen, clears the text fields and shows the server's message.
 */
package com.qs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.SpinnerAdapter;
import com.qs.datamodel.SpinnerModel;
import com.qs.iculibrary.ContactActivity;
import com.qs.iculibrary.LoginActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SignUpFragment extends BaseLoginFragment implements ResponseListener<Response<Integer>> {

    private static final String TAG = SignUpFragment.class.getSimpleName();

    private EditText edtUserName;

    private EditText edtEmail;
    private EditText edtPassword;
    private EditText edtPhone;
    private EditText edtPasswordConfirm;
    private Button btnSignUp;
    private CheckBox cbAgree;

    private RadioGroup rdgTypeUser;
    private LinearLayout llDoctor;
    private Spinner spChuyenKhoa;

    /**
     * Defaults to doctor, the case in which the specialty block is shown; only the radio listener
     * changes it.
     */
    private String typeUser = Constants.TYPE_DOCTOR;

    private SpinnerAdapter spinnerAdapter = null;
    private List<SpinnerModel> spinnerModels = new ArrayList<>();
    /**
     * Holds the last spinner selection. It stays null until the spinner reports one and is not
     * reset when the user type changes, so signUp sends it for any type.
     */
    private SpinnerModel spinnerModel = null;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyboardUtils.hideKeyboard(view, loginActivity);
        // Must run before setUpViews, which creates the adapter from spinnerModels. It calls
        // getString, so the fragment must already be attached.
        getChuyenKhoa();
        setUpViews(view);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    private void getChuyenKhoa() {
        // Cleared first so that a repeated call does not duplicate entries.
        spinnerModels.clear();
        // Index 0 is the prompt entry. isValid rejects a doctor whose selection is null or has an
        // empty key.
        spinnerModels.add(new SpinnerModel("", getString(R.string.chon_chuyen_khoa)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_HOI_SUC_CAP_CUU, getString(R.string.hoi_suc_cap_cuu)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_NOI_TIET_DAI_THAO_DUONG, getString(R.string.noi_tiet_dai_thao_duong)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_TIEU_HOA, getString(R.string.tieu_hoa)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_THAN_TIET_LIEU, getString(R.string.than_tiet_nieu)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_NHI_KHOA, getString(R.string.nhi_khoa)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_UNG_BUOU, getString(R.string.ung_buou)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_HO_HAP, getString(R.string.ho_hap)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_NGOAI_KHOA, getString(R.string.ngoai_khoa)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_NOI_CHUNG, getString(R.string.noi_chung)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_CO_XUONG_KHOP, getString(R.string.co_xuong_khop)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_PHUC_HOI_CHUC_NANG, getString(R.string.phuc_hoi_chuc_nang)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_DONG_Y, getString(R.string.dong_y)));
        spinnerModels.add(new SpinnerModel(Constants.KHOA_DINH_DUONG, getString(R.string.dinh_duong)));
        spinnerModels.add(new SpinnerModel(Constants.KHAC, getString(R.string.khac)));
    }

    private void setUpViews(View view) {
        try {

            edtUserName = (EditText) view.findViewById(R.id.edtUserName);
            edtEmail = (EditText) view.findViewById(R.id.edtEmail);
            edtPassword = (EditText) view.findViewById(R.id.edtPassword);
            edtPasswordConfirm = (EditText) view.findViewById(R.id.edtPasswordConfirm);
            edtPhone = (EditText) view.findViewById(R.id.edtPhone);
            cbAgree = (CheckBox) view.findViewById(R.id.cbAgree);
            btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
            rdgTypeUser = (RadioGroup) view.findViewById(R.id.rdgTypeUser);
            spChuyenKhoa = (Spinner) view.findViewById(R.id.spChuyenKhoa);
            llDoctor = (LinearLayout) view.findViewById(R.id.llDoctor);

            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signUp();
                }
            });

            rdgTypeUser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {

                        // The block is hidden first and shown again only in the doctor branch, so
                        // any other id leaves it hidden. An unrecognised id also keeps the
                        // previous typeUser.
                        llDoctor.setVisibility(View.GONE);

                        if (checkedId == R.id.rbUserDoctor) {
                            typeUser = Constants.TYPE_DOCTOR;
                            llDoctor.setVisibility(View.VISIBLE);
                        } else if (checkedId == R.id.rbUserpatient) {
                            typeUser = Constants.TYPE_PATIENT;
                        } else if (checkedId == R.id.rbUserStudent) {
                            typeUser = Constants.TYPE_OTHER;
                        }

                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });


            // The adapter is built over spinnerModels as filled by getChuyenKhoa, and the
            // positions reported by the listener index that same list.
            spinnerAdapter = new SpinnerAdapter(loginActivity, spinnerModels);
            spChuyenKhoa.setAdapter(spinnerAdapter);

            spChuyenKhoa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // position indexes spinnerModels directly; an out-of-range position is
                        // caught and its stack trace printed.
                        spinnerModel = spinnerModels.get(position);
                        Log.e("spinnerModel", "spinnerModel:: " + spinnerModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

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

    private void signUp() {
        try {
            // Invalid input returns silently here; isValid has already moved focus or shown a
            // toast.
            if (isValid()) {
                Map<String, String> params = new Hashtable<>();

                // Fields are trimmed before sending, as isValid checks them; the password is sent
                // as typed, as sign-in sends it.
                params.put("name", edtUserName.getText().toString().trim());
                params.put("email", edtEmail.getText().toString().trim());
                params.put("password", edtPassword.getText().toString());
                params.put("phone", edtPhone.getText().toString().trim());
                params.put("type", typeUser);
                // Hashtable rejects null values, so a missing selection is sent as an empty string
                // instead.
                params.put("chuyenkhoa", spinnerModel == null ? "" : spinnerModel.getKey());

                // Offline, nothing is sent and no dialog or message appears.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showDialog();
                    Service.requestRegisterUser(params, new TypeReference<Response<Integer>>() {
                    }, this);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Only the five text fields are reset; the checkbox, user type and specialty selection keep
     * their values.
     */
    private void clearData() {
        try {
            edtUserName.setText("");
            edtEmail.setText("");
            edtPassword.setText("");
            edtPasswordConfirm.setText("");
            edtPhone.setText("");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns false with no focus change when the agreement box is unchecked. Otherwise it checks
     * in order: the specialty (doctors only, judged by the checked radio id rather than typeUser),
     * then name, email, password, phone, confirmation and finally the match. The first failing
     * field gets focus, and any exception also yields false.
     */
    private boolean isValid() {
        boolean valid = false;
        try {
            if (cbAgree.isChecked()) {
                if (rdgTypeUser.getCheckedRadioButtonId() == R.id.rbUserDoctor
                        && (spinnerModel == null || StringUtils.isEmpty(spinnerModel.getKey()))) {
                    spChuyenKhoa.requestFocus();
                } else if (StringUtils.isEmpty(edtUserName.getText().toString().trim())) {
                    edtUserName.requestFocus();
                } else if (StringUtils.isEmpty(edtEmail.getText().toString().trim())) {
                    edtEmail.requestFocus();
                } else if (StringUtils.isEmpty(edtPassword.getText().toString())) {
                    edtPassword.requestFocus();
                } else if (StringUtils.isEmpty(edtPhone.getText().toString().trim())) {
                    edtPhone.requestFocus();
                } else if (StringUtils.isEmpty(edtPasswordConfirm.getText().toString())) {
                    edtPasswordConfirm.requestFocus();
                } else if (!edtPasswordConfirm.getText().toString().trim().equals(edtPassword.getText().toString().trim())) {
                    ToastUtils.showToast(getContext(), getString(R.string.password_confirm_icorrect));
                    edtPasswordConfirm.requestFocus();
                } else {
                    valid = true;
                }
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

    @Override
    public void onSuccess(Response<Integer> response) {
        try {
            dismissDialog();
            Logger.d(TAG, "response::" + response);
            // A response whose status flag is false only dismisses the dialog; no message is
            // shown.
            if (response.isStatusCode()) {
                ((LoginActivity) getActivity()).goLogin();
                clearData();
                // Shows the message from the server response, not a local string.
                ToastUtils.showToast(loginActivity, response.getMessage());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        dismissDialog();
        // Every failure shows the fixed register_failed text, whereas onSuccess shows the server's
        // message.
        ToastUtils.showToast(loginActivity, getString(R.string.register_failed));
        Logger.d(TAG, e.getMessage());
    }
}
