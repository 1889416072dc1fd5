/*
 * Shows the category entries of one patient for one tab, loads them from Service, and lets the
 * user add entries through ThemCategoryDialog and delete them through the adapter's callback.
 * onViewCreated wires the views, hands categoryEntities to CategoryAdapter, then calls updateUI.
 * updateUI also runs from onResume, onLoadData and the add dialog's result. It sets the add button
 * label, may show the trNgayKhamLai row, then calls loadCategories. For TAB_DIEU_TRI with
 * isVersionPro() true, that row edits patientData's NgayKhamLai and ThuocDangDung, which
 * saveBenhNhan sends through Service.updatePatient. Delete results come back to this fragment's
 * own onSuccess and onError.
 */
package com.qs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.CategoryAdapter;
import com.qs.dialog.ThemCategoryDialog;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.CategoryData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;
import com.draverio.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ResponseListener only for delete requests; loads and saves use their own anonymous
 * listeners.
 */
public class CategoryFragment extends BaseKhamChuaBenhFragment implements CategoryAdapter.DeleteCategoryListener, ResponseListener<Response<Integer>> {

    protected static final String TAG = CategoryFragment.class.getSimpleName();

    public TextView btnAddCategory;
    public ListView lvCategory;
    private CategoryAdapter categoryAdapter = null;
    /**
     * The single list instance shared with categoryAdapter; loadCategories clears and refills it
     * in place rather than reassigning it, so the adapter keeps showing this same object.
     */
    private List<CategoryData> categoryEntities = new ArrayList<>();
    public View trNgayKhamLai;
    public TextView tvNgayKhamLai;
    public View ivSave;
    public View ivClear;
    public Spinner spNgayThongBao;

    /**
     * Stores the patient under KEY_BENH_NHAN and the tab under KEY_TAB; onViewCreated reads
     * KEY_TAB back into tab, which picks the button label and is passed to the load request.
     */
    public static CategoryFragment newInstance(PatientData data, String tab) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BENH_NHAN, data);
        bundle.putString(KEY_TAB, tab);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xetnghiem, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            tab = getArguments().getString(KEY_TAB);
            Log.e(TAG, "ARG KEY_TAB = " + tab);
            lvCategory = view.findViewById(R.id.eplv_xet_nghiem);
            btnAddCategory = view.findViewById(R.id.btn_add_category);
            btnAddCategory.setOnClickListener(v -> onClickThemCategory());
            trNgayKhamLai = view.findViewById(R.id.trNgayKhamLai);
            tvNgayKhamLai = view.findViewById(R.id.tvNgayKhamLai);
            tvNgayKhamLai.setOnClickListener(v -> onClickNgayKhamLai());
            ivSave = view.findViewById(R.id.ivSave);
            ivSave.setOnClickListener(v -> onClickSave());
            ivClear = view.findViewById(R.id.ivClear);
            ivClear.setOnClickListener(v -> onClickClear());
            spNgayThongBao = view.findViewById(R.id.spNgayThongBao);
            // The adapter must exist before updateUI runs, since a successful load calls
            // notifyDataSetChanged on it.
            categoryAdapter = new CategoryAdapter(categoryEntities, mainActivity, this, getChildFragmentManager(), true);
            categoryAdapter.setDeleteCategoryListener(this);
            lvCategory.setAdapter(categoryAdapter);
            updateUI();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void onClickSave() {
        try {
            patientData.setDiUng("");
            // If the spinner has no selected item, getSelectedItem() is null, toString() throws,
            // and the catch below logs it without saving.
            patientData.setThuocDangDung(spNgayThongBao.getSelectedItem().toString());
            // Nothing is sent while NgayKhamLai is 0, the value onClickClear stores, so a date
            // must be picked with onClickNgayKhamLai first; the two fields set above stay changed
            // on patientData either way.
            if (patientData.getNgayKhamLai() != 0)
                saveBenhNhan(patientData);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Sends data only when the network check passes, otherwise returns with no toast. The progress
     * dialog shown here is dismissed in both callbacks.
     */
    private void saveBenhNhan(PatientData data) {
        try {
            if (ICUUtilities.isNetworkAvailable(mainActivity)) {
                showDialog();
                Service.updatePatient(data, new TypeReference<Response<PatientData>>() {
                }, new ResponseListener<Response<PatientData>>() {
                    @Override
                    public void onSuccess(Response<PatientData> response) {
                        try {
                            // Replaces patientData with the object the server returns, so later
                            // edits and saves apply to that object.
                            patientData = response.getData();
                            CategoryFragment.this.dismissDialog();
                            ToastUtils.showToast(mainActivity, getString(R.string.save_success));
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        CategoryFragment.this.dismissDialog();
                        ToastUtils.showToast(mainActivity, getString(R.string.update_failed));
                        if (ex != null) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void onClickClear() {
        try {
            tvNgayKhamLai.setText("");
            patientData.setNgayKhamLai(0);
            patientData.setThuocDangDung("");
            // Unlike onClickSave, this saves right away without requiring a non-zero NgayKhamLai.
            saveBenhNhan(patientData);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void onClickThemCategory() {
        try {
            ThemCategoryDialog themCategoryDialog = new ThemCategoryDialog(patientData, tab);
            // Request code REQUEST_CODE_ADD_CATEGORY makes onActivityResult reload the list when
            // the dialog reports back.
            themCategoryDialog.setTargetFragment(this, Constants.REQUEST_CODE_ADD_CATEGORY);
            themCategoryDialog.show(getFragmentManager(), null);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void onClickNgayKhamLai() {
        try {
            // The picker opens at the stored NgayKhamLai; the callback writes the picked time both
            // as milliseconds and as a string, and nothing is saved until onClickSave.
            ICUUtilities.showDateTimeDialog(mainActivity, (date) -> {
                try {
                    tvNgayKhamLai.setText(ICUUtilities.convertDateTimeToString(date));
                    patientData.setNgayKhamLai(date.getTimeInMillis());
                    Log.e(TAG, ICUUtilities.dateTimeToString(date));
                    patientData.setNgayKhamLaiDate(ICUUtilities.dateTimeToString(date));
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }, ICUUtilities.convertNumberToDateTime(patientData.getNgayKhamLai()));
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onLoadData() {
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    public void updateUI() {
        try {
            // Does nothing, not even a load, until patientData exists with a positive
            // getMaBenhNhan().
            if (patientData != null && patientData.getMaBenhNhan() > 0) {
                // The row is hidden first and made visible again only for TAB_DIEU_TRI with
                // isVersionPro() true, so in updateUI other tabs keep it hidden.
                trNgayKhamLai.setVisibility(View.GONE);
                // Tabs match ignoring case; a tab matching none keeps the layout's button text but
                // still loads, and a null tab throws here and is logged, skipping the load.
                if (tab.equalsIgnoreCase(Constants.TAB_XET_NGHIEM)) {
                    btnAddCategory.setText(getString(R.string.them_xet_nghiem));
                } else if (tab.equalsIgnoreCase(Constants.TAB_VI_SINH)) {
                    btnAddCategory.setText(getString(R.string.them_vi_sinh));
                } else if (tab.equalsIgnoreCase(Constants.TAB_THAM_DO_CHUC_NANG)) {
                    btnAddCategory.setText(getString(R.string.them_tham_do));
                } else if (tab.equalsIgnoreCase(Constants.TAB_DIEU_TRI)) {
                    btnAddCategory.setText(getString(R.string.them_dieu_tri));
                    if (ICUUtilities.isVersionPro()) {
                        tvNgayKhamLai.setText(ICUUtilities.convertNumberDateTimeToString(patientData.getNgayKhamLai()));
                        // Picks the spinner index whose R.array.array_month entry equals
                        // ThuocDangDung ignoring case; a match on the third entry gives 2, while
                        // an empty value or no match leaves 0, the first entry.
                        int position = 0;
                        if (!StringUtils.isEmpty(patientData.getThuocDangDung())) {
                            String[] arraySoNgayThongBao = getResources().getStringArray(R.array.array_month);
                            for (int i = 0; i < arraySoNgayThongBao.length; i++) {
                                if (patientData.getThuocDangDung().equalsIgnoreCase(arraySoNgayThongBao[i])) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        spNgayThongBao.setSelection(position);
                        trNgayKhamLai.setVisibility(View.VISIBLE);
                    }
                }
                loadCategories();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void loadCategories() {
        try {
            // Repeats the patient check from updateUI and adds the network check, because a
            // successful delete calls this method directly.
            if (patientData != null && patientData.getMaBenhNhan() > 0 && ICUUtilities.isNetworkAvailable(mainActivity)) {
                // Cancels queued Volley requests tagged with tab before issuing this one, which is
                // also given tab, so an earlier pending reload tagged the same way is dropped.
                VolleyUtils.getRequestQueue().cancelAll(tab);
                Service.getCategoryTheoBenhNhan(patientData.getMaBenhNhan(), tab, new TypeReference<Response<List<CategoryData>>>() {
                }, new ResponseListener<Response<List<CategoryData>>>() {
                    @Override
                    public void onSuccess(Response<List<CategoryData>> response) {
                        try {
                            if (categoryEntities != null) {
                                Log.e(TAG, "==> categoryEntities: " + categoryEntities.size() + " TAB:: " + tab);
                                // Clears and refills the shared list; if getData() is null, addAll
                                // throws, the error is logged and the list stays empty.
                                categoryEntities.clear();
                                categoryEntities.addAll(response.getData());
                                categoryAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            dismissDialog();
                            if (e != null) {
                                Logger.e(TAG, e.getMessage());
                            }
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                }, tab);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Only REQUEST_CODE_ADD_CATEGORY is handled. resultCode and data are ignored, so the list
     * reloads even when the dialog was cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_ADD_CATEGORY:
                updateUI();
                break;
        }
    }

    @Override
    public void onDeleteCategory(CategoryData category) {
        try {
            Logger.d(TAG, "response onDeleteCategory");
            // Uses NetworkUtils here rather than ICUUtilities; without network the delete is
            // skipped with no message. The fragment itself is the listener, so the result arrives
            // in onSuccess or onError below.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showDialog();
                Service.requestDeleteCategory(category.getMaCategory(), new TypeReference<Response<Integer>>() {
                }, CategoryFragment.this);
            }

        } catch (Exception ex) {
            // Dismisses the dialog in case showDialog ran before the request call threw.
            dismissDialog();
            Logger.d(TAG, ex.getMessage());
        }
    }

    @Override
    public void onSuccess(Response<Integer> response) {
        try {
            dismissDialog();
            Logger.d(TAG, "response delete:: " + String.valueOf(response.getData()));
            Log.e(TAG, "response delete:: " + String.valueOf(response.getData()));
            ToastUtils.showToast(getActivity().getApplicationContext(), getString(R.string.delete_success));
            // Reloads the list from the server instead of removing the item locally, so the
            // adapter shows what the server now holds.
            loadCategories();
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    @Override
    public void onError(Exception ex) {
        try {
            // Only dismisses the dialog and logs; the user gets no toast, unlike a failed save.
            dismissDialog();
            Logger.d(TAG, "error:: " + ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
        }
    }

}
