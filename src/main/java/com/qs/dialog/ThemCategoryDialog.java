/*
 * Dialog that asks for a category name and creates that category on the server for one patient and
 * tab. Confirming checks that a name was typed, builds a Category with a default icon and sends
 * its fields as string parameters, showing a progress dialog while the request runs. The dialog
 * itself is the response listener: success sets RESULT_OK and dismisses, and failure only hides
 * the progress. On every dismissal, resultCode is passed to the target CategoryFragment under
 * REQUEST_CODE_ADD_CATEGORY.
 */
package com.qs.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.database.Category;
import com.qs.fragments.CategoryFragment;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.ProgressDialogUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.Hashtable;
import java.util.Map;

public class ThemCategoryDialog extends DialogFragment implements ResponseListener<Response<Integer>> {

    private static final String TAG = ThemCategoryDialog.class.getSimpleName();

    private PatientData patientData;
    /**
     * Holds the progress dialog currently shown, so showDialog can close it before opening another
     * and dismissDialog can close it when the request ends.
     */
    protected ProgressDialogUtils progressDialogUtils = null;
    private String tabName;
    public EditText edtCategoryName;
    public TextView btnDongY;
    public TextView btnHuy;
    /**
     * Starts at 0, which equals Activity.RESULT_CANCELED. Any dismissal before a successful
     * create, including back or outside taps, therefore reports a cancel.
     */
    private int resultCode;

    public ThemCategoryDialog(){
        //*Constructor nay can cho recreate
    }

    @SuppressLint("ValidFragment")
    public ThemCategoryDialog(PatientData patientData, String tab){
        this.patientData = patientData;
        this.tabName = tab;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_themcategory, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Removes the dialog's title bar before the superclass call and before the views are
        // wired.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onViewCreated(view, savedInstanceState);
        try {

            edtCategoryName = (EditText)view.findViewById(R.id.edt_category_name);

            btnDongY = (TextView)view.findViewById(R.id.btn_dongy);
            btnDongY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With the no-arg constructor patientData stays null, and the confirm
                        // button then does nothing.
                        if(patientData != null) {
                            if (StringUtils.isEmpty(edtCategoryName.getText().toString())) {
                                ToastUtils.showToast(getActivity(), getString(R.string.chua_nhap_ten_nhom_category));
                            } else {
                                KeyboardUtils.hideKeyboard(getActivity(), edtCategoryName);
                                Category categoryEntity = new Category();
                                categoryEntity.setTenCategory(edtCategoryName.getText().toString());
                                categoryEntity.setMaBenhNhan(patientData.getMaBenhNhan());
                                categoryEntity.setTab(tabName);
                                // New categories always start with this fixed image id; the user
                                // cannot pick one here.
                                categoryEntity.setImageId("ic_default_icon");
                                addCategory(categoryEntity);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });

            btnHuy = (TextView)view.findViewById(R.id.btn_huy);
            btnHuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                        // Sets cancel explicitly, which is also the default value of resultCode.
                        resultCode = Activity.RESULT_CANCELED;
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * The target must be a CategoryFragment. Any other target makes the cast throw, the exception
     * is logged, and no result is delivered.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            ((CategoryFragment)getTargetFragment()).onActivityResult(Constants.REQUEST_CODE_ADD_CATEGORY, resultCode, null);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Flattens the category into a string map, turning the patient id into text and sending both
     * platform keys as empty strings. Hashtable refuses null values, so a null name or tab throws
     * here, is logged, and nothing is sent. Without a network nothing is sent and no message is
     * shown, and the dialog stays open.
     */
    private void addCategory(Category categoryEntity){
        try {
            Map<String, String> params = new Hashtable<>();
            params.put("TenCategory", categoryEntity.getTenCategory());
            params.put("MaBenhNhan", "" + categoryEntity.getMaBenhNhan());
            params.put("Tab", categoryEntity.getTab());
            params.put("ImageId", categoryEntity.getImageId());
            params.put("AndroidKey", "");
            params.put("IOSKey", "");

            if(ICUUtilities.isNetworkAvailable(getActivity())){
                showDialog();
                // Passes this dialog as the listener, so the server reply arrives in onSuccess or
                // onError.
                Service.createCategory(params, new TypeReference<Response<Integer>>(){}, this,"");
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onSuccess(Response<Integer> response) {
        try {
            dismissDialog();
            // OK only once the server has created the category, so the target reloads then.
            resultCode = Activity.RESULT_OK;
            dismiss();
            // The response is only logged; its Integer payload is not used.
            Logger.d("response", "==> categoryResponse:: "+response);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Hides the progress and logs the error, leaving the dialog open with resultCode unchanged so
     * the user can try again.
     */
    @Override
    public void onError(Exception e) {
        try {
            dismissDialog();
            Logger.e("==> errorCategory::"+e.getMessage());
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Closes any earlier progress dialog before creating a new one, so repeated confirms never
     * stack indicators.
     */
    protected void showDialog() {
        try {
            if (progressDialogUtils != null)
                progressDialogUtils.dismissDialog();
            progressDialogUtils = new ProgressDialogUtils();
            progressDialogUtils.showDialog(getActivity(), getString(R.string.loading));
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }

    /**
     * Does nothing when no progress dialog was ever created. The reference is kept, so a later
     * showDialog closes it again before replacing it.
     */
    protected void dismissDialog() {
        try {
            if (progressDialogUtils != null)
                progressDialogUtils.dismissDialog();
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }
}
