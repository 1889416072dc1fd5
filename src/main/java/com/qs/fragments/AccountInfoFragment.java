/*
 * Shows and edits the logged-in user's profile and avatar. loadData fills the fields from the user
 * held by ICUApplication and loads the avatar from the server. For doctor-type users it also
 * builds the specialty spinner. saveInfo validates the input, writes the field values back into
 * that same user object and sends an update request. An avatar change runs through the
 * choose-image dialog, onSelectPhoto, the camera or gallery result in onActivityResult, and then
 * uploadAvatar. Both requests report to this fragment's onSuccess and onError. The isChangeAvatar
 * flag, set by uploadAvatar and cleared by saveInfo, tells those callbacks which request a reply
 * belongs to.
 */
package com.qs.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qs.adapter.SpinnerAdapter;
import com.qs.application.AppSharedPreferences;
import com.qs.application.ICUApplication;
import com.qs.datamodel.SpinnerModel;
import com.qs.fragments.dialog.DialogChooseImage;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.model.UserResponse;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.image.ImageFilePath;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.image.ImageUtils;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.permission.PermissionUtils;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AccountInfoFragment extends BaseMainFragment implements ResponseListener<Response<UserResponse>>, DialogChooseImage.OnChangeAvatar {

    private static final String TAG = AccountInfoFragment.class.getSimpleName();
    private EditText edtUserName, edtEmail, edtAddress, edtPhone;
    private UserResponse userResponse;
    private Button btnSave;
    private CircularImageView ivAvatar;
    /**
     * File URI the camera is told to write to. onSelectPhoto sets it, and onActivityResult reads
     * it for request code 100.
     */
    private Uri mUri;
    private ImageView tvEditAvatar;
    /**
     * True while the latest request sent is an avatar upload. It decides which toasts appear and
     * what onSuccess stores.
     */
    private boolean isChangeAvatar = false;
    private Spinner spChuyenKhoa;
    private SpinnerAdapter spinnerAdapter = null;
    private List<SpinnerModel> spinnerModels = new ArrayList<>();
    /**
     * Last spinner item picked; it stays null until the spinner reports a selection, and isValid
     * treats null as no specialty chosen.
     */
    private SpinnerModel spinnerModel = null;
    /**
     * Holds the specialty section; it is shown only for doctor-type users.
     */
    private LinearLayout llDoctor;

    public static AccountInfoFragment newInstance() {
        return new AccountInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KeyboardUtils.hideKeyboard(view, mainActivity);
        // Must run before loadData, because loadData writes into the views found here.
        setUpViews(view);
        loadData();
    }

    private void setUpViews(View view) {
        try {
            edtUserName = (EditText) view.findViewById(R.id.edtUserName);
            edtEmail = (EditText) view.findViewById(R.id.edtEmail);
            edtAddress = (EditText) view.findViewById(R.id.edtAddress);
            edtPhone = (EditText) view.findViewById(R.id.edtPhone);
            btnSave = (Button) view.findViewById(R.id.btnSave);
            ivAvatar = (CircularImageView) view.findViewById(R.id.ivAvatar);
            tvEditAvatar = (ImageView) view.findViewById(R.id.tvEditAvatar);

            spChuyenKhoa = (Spinner) view.findViewById(R.id.spChuyenKhoa);
            llDoctor = (LinearLayout) view.findViewById(R.id.llDoctor);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  saveInfo();
                }
            });

            tvEditAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAvatar();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds the specialty list: a placeholder with an empty key first, then 14 specialties.
     * isValid rejects the placeholder's empty key, so a doctor must pick a real entry.
     */
    private void setUpChuyenKhoa() {
        try {
            llDoctor.setVisibility(View.VISIBLE);
            // Cleared first so that a second call does not duplicate entries.
            spinnerModels.clear();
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

            spinnerAdapter = new SpinnerAdapter(getActivity(), spinnerModels);
            spChuyenKhoa.setAdapter(spinnerAdapter);
            spChuyenKhoa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        spinnerModel = spinnerModels.get(position);
                        Log.e("spinnerModel", "spinnerModel:: " + spinnerModel);

                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Preselects the user's stored specialty. userResponse is non-null here because
            // loadData reaches this call only after checking it. An empty or unknown key selects
            // index 0, the placeholder.
            spChuyenKhoa.setSelection(getIndex(userResponse.getChuyenKhoa()));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // camera permission request
        if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSION) {
            // Any answer to this request code retries selectAvatar, which opens the dialog only
            // when the network is available and requestPermissionCamera returns false.
            selectAvatar();
        }
    }

    private void selectAvatar() {
        try {
            // Both conditions must hold; otherwise nothing happens, and the permission path comes
            // back through onRequestPermissionsResult.
            if (ICUUtilities.isNetworkAvailable(mainActivity) && !ICUUtilities.requestPermissionCamera(mainActivity)) {
                DialogChooseImage chooseImage = new DialogChooseImage();
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                chooseImage.setOnChangeAvatar(this);
                chooseImage.show(fm, null);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Does nothing when no user is stored. The specialty section is hidden when the type is null
     * or is not the doctor type (case ignored); otherwise the spinner is built and preselected.
     */
    private void loadData() {
        try {

            userResponse = ICUApplication.getUserResponse();
            if (userResponse != null) {
                edtUserName.setText(userResponse.getName());
                edtEmail.setText(userResponse.getEmail());
                edtAddress.setText(userResponse.getAddress());
                edtPhone.setText(userResponse.getPhone());

                loadAvatar(userResponse);

                if(userResponse.getType() != null){
                    if(!userResponse.getType().equalsIgnoreCase(Constants.TYPE_DOCTOR)){
                        llDoctor.setVisibility(View.GONE);

                    }else {
                        setUpChuyenKhoa();
                    }
                }else {
                    llDoctor.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * Case-insensitive linear search that returns the first matching position, or 0. Example: a
     * key equal to KHOA_TIEU_HOA returns 3, after the placeholder at 0 and the two entries at 1
     * and 2. An empty key skips the search and returns 0.
     */
    private int getIndex(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            if (spinnerModels != null && spinnerModels.size() > 0) {
                for (int i = 0; i < spinnerModels.size(); i++) {
                    if (spinnerModels.get(i).getKey().equalsIgnoreCase(key)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Skipped when offline or when the avatar path is empty. Once the image load starts, the
     * progress dialog is shown at start and dismissed on failure, completion or cancel.
     */
    private void loadAvatar(UserResponse userResponse) {
        try {
            if (userResponse != null) {
                if (NetworkUtils.isNetworkAvailable(mainActivity) && !StringUtils.isEmpty(userResponse.getAvatar())) {
                    // Dropping the cached copy first forces a refetch, so a new avatar stored
                    // under the same path replaces the old image on screen.
                    ImageLoaderUtils.clearCacheByUrl("https://icureview.example/" + userResponse.getAvatar());
                    ImageLoaderUtils.displayImage("https://icureview.example/" + userResponse.getAvatar(), ivAvatar, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            showDialog();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            dismissDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            dismissDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            dismissDialog();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            dismissDialog();
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Re-reads the user from ICUApplication and edits that object in place. If validation fails,
     * nothing changes and the method returns silently. If it passes but the device is offline, the
     * object is already changed even though no request is sent.
     */
    private void saveInfo() {
        try {
            userResponse = ICUApplication.getUserResponse();
            if (userResponse != null) {
                if (isValid()) {
                    userResponse.setName(edtUserName.getText().toString().trim());
                    userResponse.setEmail(edtEmail.getText().toString().trim());
                    userResponse.setAddress(edtAddress.getText().toString().trim());
                    userResponse.setPhone(edtPhone.getText().toString().trim());
                    // Case is ignored, as in updateUI. For doctors, isValid has already ensured
                    // spinnerModel is non-null with a non-empty key.
                    if(Constants.TYPE_DOCTOR.equalsIgnoreCase(userResponse.getType())) {
                        userResponse.setChuyenKhoa(spinnerModel.getKey());
                    }else{
                        userResponse.setChuyenKhoa("");
                    }
                    // Hashtable rejects null values, so a null here throws; the exception is
                    // caught and logged below, and no request is sent.
                    Map<String, String> params = new Hashtable<>();
                    params.put("name", userResponse.getName());
                    params.put("email", userResponse.getEmail());
                    params.put("address", userResponse.getAddress());
                    params.put("phone", userResponse.getPhone());
                    params.put("chuyenkhoa", userResponse.getChuyenKhoa());

                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // Cleared before sending so that onSuccess and onError treat the reply as
                        // a profile update.
                        isChangeAvatar = false;
                        showDialog();
                        Service.requestUpDateUser(ICUApplication.getUserResponse().getId(), params, null, new TypeReference<Response<UserResponse>>() {

                        }, this);
                    }
                }
            } else {
                Logger.e(TAG, "isValid: userResponse is null!!!!!!!");
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Checks run in order: doctor specialty, then name, email, address and phone. The first
     * failing input gets focus and the method returns false. Example: a doctor with the
     * placeholder still selected gets the spinner focused and false, even when every text field is
     * filled. Any exception also yields false.
     */
    private boolean isValid() {
        boolean isValid = false;
        try {
            if (userResponse.getType() != null && userResponse.getType().equalsIgnoreCase(Constants.TYPE_DOCTOR) && (spinnerModel == null || StringUtils.isEmpty(spinnerModel.getKey()))) {
                spChuyenKhoa.requestFocus();

            }else if (StringUtils.isEmpty(edtUserName.getText().toString().trim())) {
                edtUserName.requestFocus();

            } else if (StringUtils.isEmpty(edtEmail.getText().toString().trim())) {
                edtEmail.requestFocus();

            } else if (StringUtils.isEmpty(edtAddress.getText().toString().trim())) {
                edtAddress.requestFocus();

            } else if (StringUtils.isEmpty(edtPhone.getText().toString().trim())) {
                edtPhone.requestFocus();

            } else {
                isValid = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return isValid;
    }

    @Override
    public void onSuccess(Response<UserResponse> response) {
        try {
            dismissDialog();
            Logger.e(TAG, "Update:: response:: " + response);
            if (isChangeAvatar) {
                ToastUtils.showToast(mainActivity, getString(R.string.update_avatar_successful));
                loadAvatar(response.getData());
            } else {
                ToastUtils.showToast(mainActivity, getString(R.string.update_success));
            }
            // Stores the server's answer, with its new avatar, after an avatar upload, and
            // userResponse, the object saveInfo edited, after a profile update.
            ICUApplication.setUser(isChangeAvatar ? response.getData() : userResponse);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        try {
            dismissDialog();
            if (isChangeAvatar) {
                ToastUtils.showToast(mainActivity, getString(R.string.update_avatar_failed));
            } else {
                ToastUtils.showToast(mainActivity, getString(R.string.update_failed));
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 101: picked from gallery, 100: captured with camera
            if (resultCode == MainActivity.RESULT_OK && requestCode == 101 && data != null) {
                String imagePath = ImageFilePath.getPath(mainActivity, data.getData());
                File file = new File(imagePath);
                if (file.exists()) {
                    uploadAvatar(file);
                }

            } else if (resultCode == MainActivity.RESULT_OK && requestCode == 100) {
                String imagePath = ImageFilePath.getPath(mainActivity, mUri);
                File file = new File(imagePath);
                if (file.exists()) {
                    uploadAvatar(file);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * The flag is set before the network check, so when offline it stays true, with no request
     * sent, until saveInfo clears it.
     */
    private void uploadAvatar(File file) {
        try {
            isChangeAvatar = true;
            Map<String, File> files = new Hashtable<>();
            // The image is sent under the key avatar.
            files.put("avatar", file);

            if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                showDialog();
                // The user id comes from the stored login, not from ICUApplication.getUserResponse().
                Service.requestChangeAvatarUser(AppSharedPreferences.getLogin(Constants.USER_LOGIN).getId(), files, new TypeReference<Response<UserResponse>>() {

                }, this);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onSelectPhoto(boolean isCamera) {
        try {
            if (!isCamera) {
                ImageUtils.chooseImageFromGallery(this, getString(R.string.select_avatar));
            } else {
                File file = new File(ICUApplication.PATH_FOLDER_PROJECT, Calendar.getInstance().getTimeInMillis() + Constants.FILE_IMAGE);
                mUri = Uri.fromFile(file);
                ImageUtils.captureCamera(this, mUri);
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }
}
