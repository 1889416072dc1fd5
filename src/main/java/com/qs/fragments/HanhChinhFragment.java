/*
 * Shows one patient record in editable views, copies edits back into the shared patientData, and
 * saves it through Service: it inserts when getMaBenhNhan() is zero or less and updates otherwise.
 * onViewCreated binds the views and calls updateUI. updateUI fills the views from patientData,
 * builds the category adapter, requests the patient's category list, and shows or hides
 * lvChanDoanTuyenTruoc depending on whether the patient has an id. onClickSave runs isValid, then
 * getData, then the network call, and on success passes the patient to benhNhanConsumer.
 * patientData and mainActivity come from the base class, and most methods dereference patientData
 * without a null check, so any resulting exception is only logged.
 */
package com.qs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.CategoryAdapter;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.CategoryData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;
import com.draverio.volley.VolleyUtils;

import java.util.Calendar;
import java.util.List;

public class HanhChinhFragment extends BaseKhamChuaBenhFragment {
    //region VARIABLES
    private static final String TAG = HanhChinhFragment.class.getSimpleName();
    /**
     * Optional callback set by the host; it receives patientData after every successful insert or
     * update, and when null nobody is notified.
     */
    public Consumer<PatientData> benhNhanConsumer;
    public TextView tvNgayVaoKham;
    public EditText etHoTen;
    public EditText etSoGiuong;
    public RadioGroup rgGioiTinh;
    public EditText etNgaySinh;
    public EditText etDiaChi;
    public EditText etDienThoai;
    public CheckBox cbTieuBieu;
    public TextView btnLuu;
    public EditText edtCanNang;
    public EditText edtChieuCao;
    public ListView lvChanDoanTuyenTruoc;

    //CATEGORY
    private CategoryAdapter categoryAdapter = null;
    /**
     * Latest category list from the server; it stays null until the first successful response, so
     * the adapter is first built with whatever value this holds.
     */
    private List<CategoryData> categoryEntities = null;

    //endregion

    //region METHODS
    public static HanhChinhFragment newInstance(PatientData benhNhanEntity) {
        // The patient travels as a Serializable argument under KEY_BENH_NHAN, so the framework
        // keeps it when it recreates the fragment.
        final HanhChinhFragment hanhChinhFragment = new HanhChinhFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BENH_NHAN, benhNhanEntity);
        hanhChinhFragment.setArguments(bundle);
        return hanhChinhFragment;
    }

    //region INITS
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hanhchinh, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All binding sits in one try, so a failing lookup stops the binding of the views after it
        // and skips updateUI, leaving only a log line.
        try {
            tvNgayVaoKham = view.findViewById(R.id.tvNgayVaoKham);
            tvNgayVaoKham.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onClickNgayVaoKham();
                }
            });

            etHoTen = view.findViewById(R.id.etHoTen);

            rgGioiTinh = view.findViewById(R.id.rgGioiTinh);

            etNgaySinh = view.findViewById(R.id.etNgaySinh);

            etDiaChi = view.findViewById(R.id.etDiaChi);

            etDienThoai = view.findViewById(R.id.etDienThoai);

            cbTieuBieu = view.findViewById(R.id.cbTieuBieu);

            btnLuu = view.findViewById(R.id.btnLuu);
            btnLuu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onClickSave();
                }
            });

            // Keeps patientData's flag in step with the box as soon as it is toggled, stored as 1
            // or 0. Because this listener is set before updateUI, the setChecked call in setData
            // also fires it and writes back the same value.
            cbTieuBieu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    try {
                        if (patientData != null) {
                            patientData.setTieuBieu(isChecked ? 1 : 0);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });

            etSoGiuong = view.findViewById(R.id.etSoGiuong);
            edtCanNang = view.findViewById(R.id.edt_cannang);
            edtChieuCao = view.findViewById(R.id.edt_chieucao);

            lvChanDoanTuyenTruoc = view.findViewById(R.id.lvChanDoanTuyenTruoc);

            // Both calls keep the soft keyboard hidden when the form first opens.
            KeyboardUtils.dontShowKeyboardActivity(mainActivity);
            KeyboardUtils.hideKeyboard(view, mainActivity);

            //SET DATA
            updateUI();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //LOAD CATEGORY
        loadCategoryData();

        // On first resume, onViewCreated has normally already created the adapter, so this
        // reattaches the same instance, and loadCategoryData has just queued a fresh request.
        if (categoryAdapter != null) {
            lvChanDoanTuyenTruoc.setAdapter(categoryAdapter);
        }
    }

    //endregion

    //region ACTION

    private void onClickNgayVaoKham() {
        try {
            // The dialog opens preset to the stored admission time. A pick updates both the label
            // and patientData in milliseconds, but nothing reaches the server until btnLuu is
            // pressed.
            ICUUtilities.showDateTimeDialog(mainActivity, new java8.util.function.Consumer<Calendar>() {
                @Override
                public void accept(final Calendar calendar) {
                    try {
                        tvNgayVaoKham.setText(ICUUtilities.convertDateTimeToString(calendar));

                        patientData.setNgayVaoKham(calendar.getTimeInMillis());
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            }, ICUUtilities.convertNumberToDateTime(patientData.getNgayVaoKham()));
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void onClickSave() {
        try {
            // Validation runs before getData, so a rejected save leaves patientData untouched.
            if (!isValid()) {
                return;
            }

            getData();

            if (patientData == null) {
                return;
            }

            //INSERT
            if (patientData.getMaBenhNhan() <= 0) {
                // An id of zero or less means the patient was never stored, so this inserts. The
                // response data is the new id.
                showDialog();

                //INSERT
                Service.createNewPatient(patientData.convertToMap(), null, new TypeReference<Response<Integer>>() {
                }, new ResponseListener<Response<Integer>>() {
                    @Override
                    public void onSuccess(final Response<Integer> response) {
                        try {
                            dismissDialog();

                            ToastUtils.showToast(getActivity(), getString(R.string.insert_success));

                            if (patientData != null) {
                                // Storing the returned id routes the next save to updatePatient
                                // and lets loadData and setDisplayChanDoanTuyenTruoc treat the
                                // patient as saved.
                                patientData.setMaBenhNhan(response.getData());
                            }

                            if (benhNhanConsumer != null) {
                                benhNhanConsumer.accept(patientData);
                            }

                            // With the id now above zero, loadCategoryData passes its check, so
                            // categories are fetched here for the first time and the list and
                            // patient header become visible.
                            loadData();
                            setDisplayChanDoanTuyenTruoc();
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        try {
                            dismissDialog();

                            ToastUtils.showToast(getActivity(), e.getMessage());
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                }, null);
            } else {
                showDialog();

                Service.updatePatient(patientData, new TypeReference<Response<PatientData>>() {
                }, new ResponseListener<Response<PatientData>>() {
                    @Override
                    public void onSuccess(final Response<PatientData> response) {
                        try {
                            // The server's copy replaces patientData, so later edits and the
                            // consumer work on it. The views are not refilled and keep what was
                            // typed.
                            patientData = response.getData();

                            dismissDialog();

                            ToastUtils.showToast(getActivity(), getString(R.string.update_success));

                            if (benhNhanConsumer != null) {
                                benhNhanConsumer.accept(patientData);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        try {
                            dismissDialog();
                            e.printStackTrace();
                            // Unlike the insert path, which shows the exception message, a failed
                            // update shows a fixed string.
                            ToastUtils.showToast(getActivity(), getString(R.string.update_failed));
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    //endregion

    //region UPDATE UI

    @Override
    public void onLoadData() {
    }

    private void updateUI() {
        try {
            // setData must run first to fill the views. loadData then builds the adapter and
            // requests categories, and setDisplayChanDoanTuyenTruoc picks list visibility and the
            // header text.
            setData();

            loadData();
            setDisplayChanDoanTuyenTruoc();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    //endregion

    //region LOAD DATA
    private void loadData() {
        try {
            // The adapter is created once per fragment instance. Responses later only swap its
            // list, so the ListView keeps the same adapter object.
            if (categoryAdapter == null) {
                //INIT CATEGORY INFO
                categoryAdapter = new CategoryAdapter(categoryEntities, mainActivity, this, getChildFragmentManager(), false);

                lvChanDoanTuyenTruoc.setAdapter(categoryAdapter);
            }

            //CATEGORY
            loadCategoryData();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void loadCategoryData() {
        try {
            // Categories are requested only for a saved patient (id above zero) while the network
            // is available; otherwise the list keeps its current contents.
            if (patientData.getMaBenhNhan() > 0 && ICUUtilities.isNetworkAvailable(mainActivity)) {
                // Pending requests under the TAB_HANH_CHINH tag are cancelled before a new one is
                // sent. When loadData and onResume run back to back, only the later request should
                // deliver, provided Service tags the request with the constant passed last.
                VolleyUtils.getRequestQueue().cancelAll(Constants.TAB_HANH_CHINH);

                Service.getCategoryTheoBenhNhan(patientData.getMaBenhNhan(), Constants.TAB_HANH_CHINH, new TypeReference<Response<List<CategoryData>>>() {
                }, new ResponseListener<Response<List<CategoryData>>>() {
                    @Override
                    public void onSuccess(final Response<List<CategoryData>> response) {
                        try {
                            categoryEntities = response.getData();

                            // The received list replaces the adapter's data, and
                            // notifyDataSetChanged redraws the rows.
                            categoryAdapter.setCategoryEntities(categoryEntities);
                            categoryAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Exception ex) {
                        // Failures are only logged; the list keeps its previous data.
                        if (ex != null) {
                            try {
                                Logger.e(TAG, ex.getMessage());
                            } catch (Exception e) {
                                Logger.e(TAG, e.getMessage());
                            }
                        }
                    }
                }, Constants.TAB_HANH_CHINH);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
    //endregion

    private void setDisplayChanDoanTuyenTruoc() {
        try {
            // The list is shown only for a saved patient, whose categories can be loaded. The
            // header shows the patient's display name, or the add-new-patient string otherwise.
            if (patientData != null && patientData.getMaBenhNhan() > 0) {
                lvChanDoanTuyenTruoc.setVisibility(View.VISIBLE);

                mainActivity.tvHeader.setText(ICUUtilities.displayTenBenhNhan(mainActivity, patientData));
                Log.e("VISIBLE", "VISIBLE");
            } else {
                lvChanDoanTuyenTruoc.setVisibility(View.GONE);

                mainActivity.tvHeader.setText(getString(R.string.them_moi_benh_nhan));
                Log.e("GONE", "GONE");
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void setData() {
        try {
            tvNgayVaoKham.setText(ICUUtilities.convertNumberDateTimeToString(patientData.getNgayVaoKham()));

            etHoTen.setText(patientData.getTenBenhNhan());

            // Any value other than GIOI_TINH_NAM, including an unset one, checks rbNu.
            if (patientData.getGioiTinh() == Constants.GIOI_TINH_NAM) {
                rgGioiTinh.check(R.id.rbNam);
            } else {
                rgGioiTinh.check(R.id.rbNu);
            }

            etNgaySinh.setText(patientData.getNgaySinh());

            etDiaChi.setText(patientData.getDiaChi());

            etDienThoai.setText(patientData.getSoDienThoai());

            etSoGiuong.setText(patientData.getSoGiuong());

            edtChieuCao.setText(patientData.getChieuCao());
            edtCanNang.setText(patientData.getCanNang());

            // Only a stored value of exactly 1 checks the box; 0 or any other number leaves it
            // unchecked.
            cbTieuBieu.setChecked(patientData.getTieuBieu() == 1);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Mirrors setData in the other direction: text fields are stored as typed strings without
     * parsing. A radio group with no selection maps to GIOI_TINH_NU, because anything other than
     * rbNam does.
     */
    private void getData() {
        try {
            patientData.setTenBenhNhan(etHoTen.getText().toString());

            patientData.setGioiTinh(rgGioiTinh.getCheckedRadioButtonId() == R.id.rbNam ? Constants.GIOI_TINH_NAM : Constants.GIOI_TINH_NU);

            patientData.setNgaySinh(etNgaySinh.getText().toString());

            patientData.setDiaChi(etDiaChi.getText().toString());

            patientData.setSoDienThoai(etDienThoai.getText().toString());

            patientData.setSoGiuong(etSoGiuong.getText().toString());

            patientData.setChieuCao(edtChieuCao.getText().toString());
            patientData.setCanNang(edtCanNang.getText().toString());

            patientData.setTieuBieu(cbTieuBieu.isChecked() ? 1 : 0);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * The only rule is a non-empty name. On failure the user sees a toast and the name field gets
     * focus, and onClickSave returns before any data is copied.
     */
    private boolean isValid() {
        if (StringUtils.isEmpty(etHoTen.getText().toString())) {
            ToastUtils.showToast(mainActivity, getString(R.string.invalid_hoten));
            etHoTen.requestFocus();
            return false;
        }

        return true;
    }
    //endregion
}
