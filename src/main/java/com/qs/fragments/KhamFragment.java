/*
 * Shows a patient's history text fields plus two lists of KhamBenhData records, split by type into
 * TYPE_KHAM and TYPE_CHUANDOAN, and lets the user record or play audio for the patient and for
 * each record. loadKhamBenh fetches records from the server, handleResponseData splits and sorts
 * them, and fresh adapters show only the newest entry of each type. Recording runs in
 * RecordService through a bound ServiceConnection kept in recordBinder and mServiceConnection,
 * while playback goes through the PlayerUtils singleton. When a recording stops, recordReceiver
 * gets a broadcast and sends the file path to the server, either on the matching record or on
 * patientData. patientData, the entity lists and the recording binder are shared by all handlers,
 * and the receiver is only registered between onResume and onPause.
 */
package com.qs.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.KhamBenhDataAdapter;
import com.qs.database.BaseEntity;
import com.qs.dialog.KhamViewPageDialog;
import com.qs.dialog.ThemLanKhamDialog;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.KhamBenhData;
import com.qs.model.KhamBenhResponse;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.services.RecordService;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class KhamFragment extends BaseKhamChuaBenhFragment implements ResponseListener<Response<KhamBenhResponse>> {

    private static final String TAG = KhamFragment.class.getSimpleName();
    public EditText edtTienSu;
    public EditText edtThuocDangSuDung;
    public EditText edtDiUng;
    public EditText edtBenhSu;
    public ImageButton btnRecordBenhSu;
    public TextView btnThemLanKham;
    public TextView btnThemChanDoan;
    public TextView txtSoLanKham;
    public TextView txtSoLanChanDoan;
    public ImageButton btnDeleteRecordBenhSu;
    public ListView lvKhamBenh;
    private KhamBenhDataAdapter khamBenhDataAdapter = null;
    private KhamBenhDataAdapter chanDoanAdapter = null;
    /**
     * Full per-type lists, newest first, replaced on each successful load. They stay null until
     * the first load, which is why the count click handlers check for null.
     */
    private List<KhamBenhData> khamBenhEntities;
    private List<KhamBenhData> chanDoanEntities;
    /**
     * Backing lists handed to the adapters. They are cleared and refilled in place, hold at most
     * one entry each, and resetAllIconAudio indexes them by visible row position.
     */
    private List<KhamBenhData> khamBenhDisplayEntities = new ArrayList<>();
    private List<KhamBenhData> chanDoanDisplayEntities = new ArrayList<>();
    public TextView btnLuu;
    /**
     * Non-null with isRecording() true means a recording is in progress. It is set in
     * onServiceConnected and cleared in onServiceDisconnected, and the connection it belongs to is
     * replaced on every record call.
     */
    private RecordService.RecordBinder recordBinder;
    private ServiceConnection mServiceConnection;
    public ListView lvChanDoan;

    /**
     * Runs when the recording service broadcasts BROADCAST_ACTION_STOPRECORD. A missing long extra
     * reads as 0, which fails the later "> 0" checks, so such a broadcast updates nothing.
     */
    BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) return;
            try {
                Log.e(TAG, "onReceive");
                //Lấy về đường dẫn lưu file audio
                final String recFilePath = intent.getStringExtra(Constants.RECORD_FILE_PATH);
                //Lấy về mã lần khám
                final long khamBenhDataId = intent.getLongExtra(Constants.KHAM_BENH_ID, 0L);
                //Lấy về mã bệnh nhân
                final long patientId = intent.getLongExtra(Constants.PATIENT_ID, 0L);
                Log.e(TAG, recFilePath + " : khamBenhDataId = " + khamBenhDataId);
                Log.e(TAG, recFilePath + " : patientId = " + patientId);
                Log.e(TAG, recFilePath + " : patientData = " + patientData);
                //Nếu file ghi âm thuộc về một lần khám thì cập nhật lần khám đó
                if (khamBenhEntities != null && !StringUtils.isEmpty(recFilePath)) {
                    if (khamBenhDataId > 0) {
                        for (KhamBenhData khamBenhEntity : khamBenhEntities) {
                            if (khamBenhEntity.getMaKhamBenh() == khamBenhDataId) {
                                khamBenhEntity.setRecordFilePath(recFilePath);
                                //Cập nhật thông tin đường dẫn file nghi âm lến server
                                updateKhamBenhData(khamBenhEntity);
                                return;
                            }
                        }
                    }
                }
                // The intent's patient id is only tested for being positive. The path is always
                // written to this fragment's own patientData, and the result comes back through
                // patientDataListener.
                if (!StringUtils.isEmpty(recFilePath) && patientId > 0) {
                    patientData.setRecordFileUrl(recFilePath);
                    Service.updatePatient(patientData, new TypeReference<Response<PatientData>>() {
                    }, patientDataListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, e.getMessage());
            }

        }
    };

    /**
     * The patient travels as a Serializable argument under KEY_BENH_NHAN, so it survives fragment
     * recreation.
     */
    public static KhamFragment newInstance(PatientData patientData) {
        KhamFragment khamBenhFragment = new KhamFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BENH_NHAN, patientData);
        khamBenhFragment.setArguments(bundle);
        return khamBenhFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflating with a null root means no layout params from a parent are applied here. The
        // fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_kham, null);
    }

    /**
     * Wires every control, then starts the asynchronous record load and fills the text fields. A
     * failed lookup or cast stops the wiring at that point and is only logged.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            btnRecordBenhSu = (ImageButton) view.findViewById(R.id.btn_record_benhsu);
            btnRecordBenhSu.setOnClickListener(v -> onClickRecordBenhSu());
            btnDeleteRecordBenhSu = (ImageButton) view.findViewById(R.id.btnDeleteRecordBenhSu);
            btnDeleteRecordBenhSu.setOnClickListener(v -> onClickDeleteBenhSu());
            edtBenhSu = (EditText) view.findViewById(R.id.edt_benhsu);
            edtDiUng = (EditText) view.findViewById(R.id.edt_diung);
            edtThuocDangSuDung = (EditText) view.findViewById(R.id.edt_thuocdangdung);
            edtTienSu = (EditText) view.findViewById(R.id.edt_tiensu);
            btnThemLanKham = (TextView) view.findViewById(R.id.btn_themlankham);
            btnThemLanKham.setOnClickListener(v -> themKham(KhamBenhData.TYPE_KHAM));
            lvKhamBenh = (ListView) view.findViewById(R.id.lvKhamBenh);
            btnLuu = (TextView) view.findViewById(R.id.btnLuu);
            btnLuu.setOnClickListener(v -> onClickSave());
            txtSoLanKham = (TextView) view.findViewById(R.id.txt_solankham);
            // Opens the full list dialog only after a load has produced at least one TYPE_KHAM
            // record.
            txtSoLanKham.setOnClickListener(v -> {
                if (khamBenhEntities == null) return;
                if (khamBenhEntities.size() > 0)
                    showDialogViewKham(KhamBenhData.TYPE_KHAM);
            });
            lvChanDoan = (ListView) view.findViewById(R.id.lvChanDoan);
            btnThemChanDoan = (TextView) view.findViewById(R.id.btnThemChanDoan);
            btnThemChanDoan.setOnClickListener(v -> themKham(KhamBenhData.TYPE_CHUANDOAN));
            txtSoLanChanDoan = (TextView) view.findViewById(R.id.txtSoLanChanDoan);
            txtSoLanChanDoan.setOnClickListener(v -> {
                if (chanDoanEntities == null) return;
                if (chanDoanEntities.size() > 0)
                    showDialogViewKham(KhamBenhData.TYPE_CHUANDOAN);
            });
            // Hides the soft keyboard so it does not pop up over the freshly filled EditTexts.
            KeyboardUtils.hideKeyboard(view, mainActivity);
            loadKhamBenh();
            updateUI();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void onClickSave() {
        try {
            saveData();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Sends one edited record to the server behind a progress dialog. On success it toasts
     * according to isStatusCode() and reloads both lists so the adapters show the saved path. On
     * error it only hides the dialog.
     */
    private void updateKhamBenhData(KhamBenhData khamBenhData) {
        try {
            showDialog();
            Service.updateKhamBenh(khamBenhData, new TypeReference<Response<KhamBenhData>>() {
            }, new ResponseListener<Response<KhamBenhData>>() {
                @Override
                public void onSuccess(final Response<KhamBenhData> response) {
                    try {
                        //Ẩn dialog progress
                        dismissDialog();
                        Log.e(TAG, "updateKhamBenhData onSuccess : " + response);
                        String resultMessage = "";
                        if (response.isStatusCode()) {
                            resultMessage = getString(R.string.update_success);
                        } else {
                            resultMessage = getString(R.string.update_failed);
                        }
                        ToastUtils.showToast(getActivity(), resultMessage);
                        loadKhamBenh();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final Exception e) {
                    try {
                        //Ẩn dialog progress
                        dismissDialog();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

    }

    /**
     * Records without a positive patient id are never sent. When offline, nothing is shown and no
     * progress dialog is opened, so none needs dismissing.
     */
    private void updateBenhNhanService(PatientData patientData) {
        try {
            if (patientData.getMaBenhNhan() <= 0) return;
            if (ICUUtilities.isNetworkAvailable(mainActivity)) {
                showDialog();
                Service.updatePatient(patientData, new TypeReference<Response<PatientData>>() {
                }, patientDataListener);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Only acts when the patient already has a history audio URL; the delete button is hidden
     * otherwise by resetAudioBenhSu.
     */
    private void onClickDeleteBenhSu() {
        try {
            if (StringUtils.isEmpty(patientData.getBenhSuAudioUrl())) return;
            deleteFileAudio(patientData);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * The same button has three roles. If a recording is running, this click only stops it. With
     * no audio URL it starts recording against patientData. Otherwise it toggles playback of the
     * patient's audio.
     */
    private void onClickRecordBenhSu() {
        try {
            if (unBindService()) return;
            if (StringUtils.isEmpty(patientData.getBenhSuAudioUrl())) {
                record(patientData, btnRecordBenhSu);
            } else {
                // Registers this button with the player so it can swap between the listening and
                // pause icons while playing.
                PlayerUtils.getInstance().setControlView(btnRecordBenhSu, R.drawable.ic_listening, R.drawable.ic_pause);
                if (PlayerUtils.getInstance().isPlaying(patientData.getBenhSuAudioUrl())) {
                    PlayerUtils.getInstance().stop();
                } else {
                    // The second argument is the local cache path built from the "BenhNhan" key
                    // and the patient id. deleteFileAudio removes the same file.
                    PlayerUtils.getInstance().play(patientData.getBenhSuAudioUrl(), ICUUtilities.getFileSaveAudio("BenhNhan", patientData.getMaBenhNhan()));
                }
            }
            // Reapplies record or listen icons to every button, undoing icons left by earlier
            // playback on other rows.
            resetAllIconAudio();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Shared result handler for saving fields, deleting history audio and the receiver's path
     * update. On success the server's copy replaces patientData, and the fields and icons are
     * refreshed from it.
     */
    private ResponseListener<Response<PatientData>> patientDataListener = new ResponseListener<Response<PatientData>>() {
        @Override
        public void onSuccess(final Response<PatientData> response) {
            try {
                //Ẩn dialog progress
                dismissDialog();
                Log.e("Patient Update Success", response + "");
                String resultMessage = getString(R.string.update_success);
                ToastUtils.showToast(getActivity(), resultMessage);
                patientData = response.getData();
                updateUI();

            } catch (Exception e) {
                e.printStackTrace();
                // Reached when the success handling itself throws, for example if getString runs
                // while the fragment is detached, so the user sees a failure toast instead.
                String resultMessage = getString(R.string.update_failed);
                ToastUtils.showToast(getActivity(), resultMessage);
            }
        }

        @Override
        public void onError(final Exception e) {
            try {
                dismissDialog();
                String resultMessage = getString(R.string.update_failed);
                ToastUtils.showToast(getActivity(), resultMessage);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    @Override
    public void onLoadData() {
        updateUI();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Log.e(TAG, "onResume");
            // Registered here and unregistered in onPause, so stop-record broadcasts that arrive
            // while the fragment is paused are not handled.
            getActivity().registerReceiver(recordReceiver, new IntentFilter(Constants.BROADCAST_ACTION_STOPRECORD));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops any playback so audio does not continue after the screen is left.
            if (PlayerUtils.getInstance().isPlaying()) {
                PlayerUtils.getInstance().stop();
            }
            getActivity().unregisterReceiver(recordReceiver);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops and unbinds an active recording before the fragment goes away, so the service
            // is not left bound to a dead fragment.
            unBindService();
            super.onDestroy();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Copies the four text fields into patientData before the upload. The patient listener then
     * overwrites patientData with the server's response.
     */
    private void saveData() {
        try {
            patientData.setTienSu(edtTienSu.getText().toString());
            patientData.setThuocDangDung(edtThuocDangSuDung.getText().toString());
            patientData.setDiUng(edtDiUng.getText().toString());
            patientData.setBenhSu(edtBenhSu.getText().toString());
            updateBenhNhanService(patientData);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, ex.getMessage());
        }

    }

    private void deleteFileAudio(PatientData patientData) {
        try {
            if (ICUUtilities.isNetworkAvailable(mainActivity)) {
                // Only runs while online; when offline the click does nothing and shows no
                // message. The confirm callback deletes the local copy first, then asks the server
                // to remove the media file.
                DialogUtils.confirmBox(mainActivity, 0, getString(R.string.app_name), getString(R.string.dlg_txt_delete_audio), getString(R.string.dlg_txt_dongy), getString(R.string.dlg_txt_huy), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        // File.delete returns false instead of throwing when the file is absent,
                        // so a missing local copy does not block the server call.
                        new File(ICUUtilities.getFileSaveAudio("BenhNhan", patientData.getMaBenhNhan())).delete();
                        showDialog();
                        Service.deletePatientMediaFile(patientData, new TypeReference<Response<PatientData>>() {
                        }, patientDataListener);
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }

                });
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Both dialogs target this fragment with REQUEST_CODE_ADD_LAN_KHAM. Any result code for that
     * request, including cancel, triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.REQUEST_CODE_ADD_LAN_KHAM == requestCode) {
            try {
                loadKhamBenh();
                updateUI();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }

        }

    }

    /**
     * Needs a saved patient, meaning an id greater than 0. An active recording is stopped and
     * unbound first, then playback is stopped. A new KhamBenhData of the requested type is
     * prepared and opened in ThemLanKhamDialog, whose result comes back through onActivityResult.
     */
    private void themKham(String typeKham) {
        try {
            if (patientData != null && patientData.getMaBenhNhan() > 0) {
                if (recordBinder != null && recordBinder.getService().isRecording()) {
                    Log.e("recordBinder", "recordBinder");
                    recordBinder.getService().stopRecording();
                    getActivity().unbindService(mServiceConnection);
                    loadKhamBenh();
                }
                PlayerUtils.getInstance().stop();
                resetAllIconAudio();
                PlayerUtils.getInstance().stop();
                final KhamBenhData khamBenhEntity = new KhamBenhData();
                khamBenhEntity.setMaBenhNhan(patientData.getMaBenhNhan());
                // Epoch milliseconds. handleResponseData sorts on this same field, so a new entry
                // becomes the newest once the list is reloaded.
                khamBenhEntity.setNgayKham(Calendar.getInstance().getTimeInMillis());
                khamBenhEntity.setType(typeKham);
                ThemLanKhamDialog themLanKhamDialog = ThemLanKhamDialog.newInstance(khamBenhEntity);
                themLanKhamDialog.setTargetFragment(this, Constants.REQUEST_CODE_ADD_LAN_KHAM);
                themLanKhamDialog.show(getFragmentManager(), null);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Does nothing for a patient with id 0 or less, leaving whatever the fields already show.
     */
    public void updateUI() {
        try {
            if (patientData != null && patientData.getMaBenhNhan() > 0) {
                edtTienSu.setText(patientData.getTienSu());
                edtThuocDangSuDung.setText(patientData.getThuocDangDung());
                edtDiUng.setText(patientData.getDiUng());
                edtBenhSu.setText(patientData.getBenhSu());
                resetAllIconAudio();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * The record button shows the listen icon and the delete button appears only when history
     * audio exists. Otherwise the button shows the record icon and delete is hidden.
     */
    public void resetAudioBenhSu() {
        try {
            if (patientData != null && !StringUtils.isEmpty(patientData.getBenhSuAudioUrl())) {
                btnRecordBenhSu.setImageResource(R.drawable.ic_listening);
                btnDeleteRecordBenhSu.setVisibility(View.VISIBLE);
            } else {
                btnRecordBenhSu.setImageResource(R.drawable.ic_recording);
                btnDeleteRecordBenhSu.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Walks only the rows a ListView currently has as children and maps child i to display entry
     * i. This matches because each display list holds at most one entry.
     */
    public void resetAllIconAudio() {
        try {
            resetAudioBenhSu();
            if (lvKhamBenh != null && lvKhamBenh.getChildCount() > 0) {
                for (int i = 0; i < lvKhamBenh.getChildCount(); i++) {
                    ImageButton ibRecord = (ImageButton) lvKhamBenh.getChildAt(i).findViewById(R.id.btn_record);
                    // An entry with an empty note audio URL shows the record icon, and one with a
                    // URL shows the listen icon.
                    if (StringUtils.isEmpty(khamBenhDisplayEntities.get(i).getNoteAudioUrl())) {
                        ibRecord.setImageResource(R.drawable.ic_recording);
                    } else {
                        ibRecord.setImageResource(R.drawable.ic_listening);
                    }
                }
            }

            if (lvChanDoan != null && lvChanDoan.getChildCount() > 0) {
                for (int i = 0; i < lvChanDoan.getChildCount(); i++) {
                    ImageButton ibRecord = (ImageButton) lvChanDoan.getChildAt(i).findViewById(R.id.btn_record);
                    if (StringUtils.isEmpty(chanDoanDisplayEntities.get(i).getNoteAudioUrl())) {
                        ibRecord.setImageResource(R.drawable.ic_recording);
                    } else {
                        ibRecord.setImageResource(R.drawable.ic_listening);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Stops any recording and playback before opening the full list dialog for the given type.
     * Changes made in that dialog come back through onActivityResult.
     */
    private void showDialogViewKham(String typeKham) {
        try {
            if (recordBinder != null && recordBinder.getService().isRecording()) {
                Log.e("recordBinder", "recordBinder");
                recordBinder.getService().stopRecording();
                getActivity().unbindService(mServiceConnection);
                loadKhamBenh();
            }
            PlayerUtils.getInstance().stop();
            resetAllIconAudio();
            //Hiển thị dsach lần khám bệnh
            KhamViewPageDialog khamDialog = new KhamViewPageDialog(patientData, typeKham);
            khamDialog.setTargetFragment(this, Constants.REQUEST_CODE_ADD_LAN_KHAM);
            khamDialog.show(getFragmentManager(), null);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Requests page 1 with NUMBER_PER_PAGE items, so the counts and the newest entry cover only
     * that page. When offline, or with no saved patient, nothing is fetched and the old lists
     * stay.
     */
    private void loadKhamBenh() {
        try {
            if (patientData == null || patientData.getMaBenhNhan() <= 0) return;
            if (ICUUtilities.isNetworkAvailable(mainActivity)) {
                Service.getKhamBenh(patientData.getMaBenhNhan(), 1, Constants.NUMBER_PER_PAGE, new TypeReference<Response<KhamBenhResponse>>() {
                }, new ResponseListener<Response<KhamBenhResponse>>() {
                    @Override
                    public void onSuccess(final Response<KhamBenhResponse> response) {
                        try {
                            handleResponseData(response.getData().getData());
                            // The count uses the full filtered list, while the adapter below shows
                            // only the single newest entry.
                            txtSoLanKham.setText(getString(R.string.so_lan_kham, khamBenhEntities == null ? 0 : khamBenhEntities.size()));
                            // Adapters are rebuilt on every load and get the three consumers that
                            // handle reload, audio and edit clicks from a row.
                            khamBenhDataAdapter = new KhamBenhDataAdapter(mainActivity, khamBenhDisplayEntities, loadConsumer, mediaConsumer, changeConsumer);
                            lvKhamBenh.setAdapter(khamBenhDataAdapter);
                            txtSoLanChanDoan.setText(getString(R.string.so_lan_chan_doan, chanDoanEntities == null ? 0 : chanDoanEntities.size()));
                            chanDoanAdapter = new KhamBenhDataAdapter(mainActivity, chanDoanDisplayEntities, loadConsumer, mediaConsumer, changeConsumer);
                            lvChanDoan.setAdapter(chanDoanAdapter);
                            resetAllIconAudio();
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Splits the response by type, ignoring case, and sorts each part by ngayKham in descending
     * order. For example, dates 100, 300 and 200 become 300, 200, 100, and the display list gets
     * only the 300 entry. A record with a null type throws here, which is caught after the display
     * lists were cleared, so they stay empty.
     */
    private void handleResponseData(List<KhamBenhData> data) {
        if (data == null) return;
        try {
            // Cleared in place rather than replaced, because existing adapters may still hold
            // these list objects.
            khamBenhDisplayEntities.clear();
            chanDoanDisplayEntities.clear();
            khamBenhEntities = Stream.of(data).filter(n -> n.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)).sorted((lhs, rhs) -> Long.compare(rhs.getNgayKham(), lhs.getNgayKham())).collect(Collectors.toList());
            chanDoanEntities = Stream.of(data).filter(n -> n.getType().equalsIgnoreCase(KhamBenhData.TYPE_CHUANDOAN)).sorted((lhs, rhs) -> Long.compare(rhs.getNgayKham(), lhs.getNgayKham())).collect(Collectors.toList());
            if (khamBenhEntities != null && khamBenhEntities.size() > 0)
                khamBenhDisplayEntities.add(khamBenhEntities.get(0));
            if (chanDoanEntities != null && chanDoanEntities.size() > 0)
                chanDoanDisplayEntities.add(chanDoanEntities.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when it has just stopped an active recording. Callers treat true as "this
     * click was a stop" and do nothing more. Unlike unBindServiceDialog it also refreshes the
     * fields and lets exceptions reach the caller.
     */
    private boolean unBindService() {
        if (recordBinder != null && recordBinder.getService().isRecording()) {
            recordBinder.getService().stopRecording();
            updateUI();
            getActivity().unbindService(mServiceConnection);
            return true;
        }
        return false;
    }

    /**
     * Same stop-and-unbind as unBindService, without the UI refresh and with its own exception
     * handling, so a caller outside this fragment can use it.
     */
    public boolean unBindServiceDialog() {
        try {
            if (recordBinder != null && recordBinder.getService().isRecording()) {
                recordBinder.getService().stopRecording();
                getActivity().unbindService(mServiceConnection);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * A click while recording only stops it. Otherwise a new file named from the current
     * milliseconds plus FILE_AUDIO is created under the patient's audio folder and the service is
     * bound with BIND_AUTO_CREATE. Recording starts later, when the connection comes up, not
     * within this call.
     */
    public void record(final BaseEntity target, final ImageButton imageButton) {
        try {
            if (unBindService()) return;
            String fileOutput = ICUUtilities.createNewFile(patientData.getMaBenhNhan(), Constants.FOLDER_AUDIO,
                Calendar.getInstance().getTimeInMillis() + Constants.FILE_AUDIO).getAbsolutePath();
            Intent serviceIntent = new Intent(getActivity(), RecordService.class);
            serviceIntent.putExtra(RecordService.FILE_URL_INTENT_KEY, fileOutput);
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.e(TAG, "onServiceConnected " + service);
                    if (service != null) {
                        // The cast needs the service's local binder, so RecordService must run in
                        // this process. The save target tells the service which entity the file
                        // belongs to.
                        recordBinder = (RecordService.RecordBinder) service;
                        recordBinder.getService().setSaveTarget(target);
                        recordBinder.getService().startRecording();
                        // The stop icon marks the active button. resetAllIconAudio or the next
                        // updateUI restores the normal icon after recording ends.
                        imageButton.setImageResource(R.drawable.ic_stop);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.e(TAG, "onServiceDisconnected");
                    recordBinder = null;
                }
            };
            getActivity().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

    }

    /**
     * Row edit callback. It reuses the add dialog with the existing entity, and the reload happens
     * through onActivityResult.
     */
    Consumer<KhamBenhData> changeConsumer = khamBenhEntity -> {
        try {
            ThemLanKhamDialog themLanKhamDialog = ThemLanKhamDialog.newInstance(khamBenhEntity);
            themLanKhamDialog.setTargetFragment(this, Constants.REQUEST_CODE_ADD_LAN_KHAM);
            themLanKhamDialog.show(getFragmentManager(), null);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    };

    /**
     * Row callback that re-fetches both lists and refreshes the fields, for example after a row
     * changes its data.
     */
    Consumer<KhamBenhData> loadConsumer = khamBenhEntity -> {
        loadKhamBenh();
        updateUI();
    };

    /**
     * Row audio callback. A click during recording only stops it. An entry without audio stops any
     * playback and starts recording against that entry. An entry with audio toggles playback of
     * its cached "KhamBenh" file, keyed by the record id.
     */
    Consumer<KhamBenhData> mediaConsumer = khamBenhEntity -> {
        try {
            if (unBindService()) {
                resetAllIconAudio();
                return;
            }
            resetAllIconAudio();
            Log.e("khamBenhEntity.getIbRecord()", khamBenhEntity.getIbRecord() + "");
            // Binds the player to this row's button, so only that row's icon reflects play and
            // pause.
            PlayerUtils.getInstance().setControlView(khamBenhEntity.getIbRecord(), R.drawable.ic_listening, R.drawable.ic_pause);
            Log.e(TAG, "khamBenhEntity.getIbRecord():: " + khamBenhEntity.getIbRecord());
            if (StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl())) {
                if (PlayerUtils.getInstance().isPlaying()) {
                    PlayerUtils.getInstance().stop();
                }
                record(khamBenhEntity, khamBenhEntity.getIbRecord());
            } else {
                if (PlayerUtils.getInstance().isPlaying(khamBenhEntity.getNoteAudioUrl())) {
                    PlayerUtils.getInstance().stop();
                } else {
                    PlayerUtils.getInstance().play(khamBenhEntity.getNoteAudioUrl(), ICUUtilities.getFileSaveAudio("KhamBenh", khamBenhEntity.getMaKhamBenh()));
                }
            }
            Log.e("dfd", "fdf");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    };

    /**
     * Hides the progress dialog and toasts according to isStatusCode(). It then stores the
     * response list as khamBenhEntities without filtering or sorting, and updateUI refreshes only
     * the fields, not the adapters.
     */
    @Override
    public void onSuccess(final Response<KhamBenhResponse> response) {
        try {
            dismissDialog();
            Log.e("onSuccess", "" + response);
            String resultMessage = "";
            if (response.isStatusCode()) {
                resultMessage = getString(R.string.update_success);
            } else {
                resultMessage = getString(R.string.update_failed);
            }
            ToastUtils.showToast(getActivity(), resultMessage);
            khamBenhEntities = response.getData().getData();
            updateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(final Exception e) {
        // Hides the progress dialog so the screen is not left blocked after a failed request.
        dismissDialog();
        e.printStackTrace();
    }
}
