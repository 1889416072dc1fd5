/*
 * Edits one KhamBenhData entry taken from the fragment arguments and sends it to the server.
 * Service.addKhamBenh is used while MaKhamBenh is zero or below, and Service.updateKhamBenh once
 * it is above zero. Audio notes are recorded by binding RecordService, and the output path is kept
 * in recordFileOutput. That path reaches the entity either from the stop broadcast handled by
 * recordReceiver or directly when btnDongY stops a recording still running. unBindService is the
 * shared stop step, and its boolean result decides what the record, save and cancel paths do next.
 * onResume registers the receiver and fills the views, onPause unregisters it, and onDismiss
 * notifies the target fragment.
 */
package com.qs.dialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.database.BaseEntity;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.KhamBenhData;
import com.qs.model.Response;
import com.qs.services.RecordService;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.ActivityUtils;
import com.draverio.util.DialogUtils;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.Calendar;

/**
 * Dialog for adding or editing one KhamBenhData entry: date, note text and an optional audio note
 * recorded through RecordService. It cannot be cancelled, so it closes only once the server has
 * saved what btnDongY sent, through btnHuy or a direct dismiss().
 */
public class ThemLanKhamDialog extends DialogFragment {

    /**
     * Tag shared by every Logger and Log call in this class.
     */
    static final String TAG = ThemLanKhamDialog.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the entity and onCreate reads it back.
     */
    private static final String KEY_KHAM_BENH = "key_kham_benh";

    /**
     * View fields are set by findViewById in onViewCreated and stay null before that, which is why
     * setData and updateUI only run from onResume and later.
     */
    public View btnHuy, btnDeleteRecord;
    public ImageButton btnRecord;
    public TextView txtNgaykham, tvTitle;
    public EditText edtMota;
    public View layoutMedia, btnDongY;

    /**
     * The entry being edited. The date picker, the note field and the recording paths change it in
     * place, and updateKhamBenhData replaces it whole with the server copy.
     */
    KhamBenhData khamBenhEntity;

    /**
     * Set in onServiceConnected and cleared only in onServiceDisconnected. unBindService reads it
     * together with isRecording to tell whether a recording is live.
     */
    private RecordService.RecordBinder recordBinder;
    /**
     * The connection most recently made by record(). unBindService must pass this same object to
     * unbindService, or the unbind fails.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Absolute path of the file the current or last recording writes to. recordReceiver accepts
     * only a broadcast whose path equals this value.
     */
    private String recordFileOutput;

    /**
     * The entity travels as a Serializable argument, so it is restored when the fragment is
     * recreated.
     */
    public static ThemLanKhamDialog newInstance(KhamBenhData khamBenhEntity) {
        ThemLanKhamDialog dialog = new ThemLanKhamDialog();

        Bundle args = new Bundle();
        args.putSerializable(KEY_KHAM_BENH, khamBenhEntity);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the dialog was built through newInstance. A dialog built any
        // other way fails here.
        khamBenhEntity = (KhamBenhData) getArguments().getSerializable(KEY_KHAM_BENH);
        // Back presses and taps outside do not close the dialog, so the button handlers are the
        // only exits.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout params of the layout's root view are ignored when it is
        // inflated.
        return inflater.inflate(R.layout.dialog_themlankham, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Runs before DialogFragment attaches this view to the dialog in onActivityCreated, while
        // a window feature can still be requested.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onViewCreated(view, savedInstanceState);
        // All wiring sits in one try block, so an exception on any lookup stops the remaining
        // listeners from being set and is only logged.
        try {
            tvTitle = view.findViewById(R.id.tvTitle);
            txtNgaykham = view.findViewById(R.id.txt_ngaykham);
            txtNgaykham.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The picker opens at the entity's current NgayKham. Its callback stores
                        // the chosen time as milliseconds and redraws the date text.
                        ICUUtilities.showDateTimeDialog(getActivity(), calendar -> {
                            try {
                                khamBenhEntity.setNgayKham(calendar.getTimeInMillis());
                                txtNgaykham.setText(ICUUtilities.convertDateTimeToString(calendar));
                            } catch (Exception e) {
                                Logger.e(TAG, e.getMessage());
                            }
                        }, ICUUtilities.convertNumberToDateTime(khamBenhEntity.getNgayKham()));
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });
            edtMota = (EditText) view.findViewById(R.id.edt_dialog_themlankham_mota);
            btnDongY = view.findViewById(R.id.btn_dongy);
            // Save flow: hide the keyboard, stop a live recording, copy the note, then add or
            // update depending on MaKhamBenh.
            btnDongY.setOnClickListener(v -> {
                try {
                    KeyboardUtils.hideKeyboard(getActivity(), edtMota);
                    // Stops any recording still running, so the service ends before the entity is
                    // sent with that file; its stop broadcast would come only later.
                    if (unBindService(khamBenhEntity.getMaKhamBenh() > 0))
                        khamBenhEntity.setRecordFilePath(recordFileOutput);
                    // The text field updates the entity only on the IME done action, so the note
                    // is copied again here before sending.
                    khamBenhEntity.setNote(edtMota.getText().toString());
                    Log.e("khamBenhEntity", "khamBenhEntity: " + khamBenhEntity.toString());

                    // MaKhamBenh 0 means the entry is not on the server yet and takes the add
                    // branch. A value such as 42 takes the update branch.
                    if (khamBenhEntity.getMaKhamBenh() <= 0) {
                        // The fields and the files go as two separate maps, so a local recording
                        // is uploaded together with the new entry.
                        Service.addKhamBenh(khamBenhEntity.convertToMap(), khamBenhEntity.convertToFileMap(),
                                new TypeReference<Response<Integer>>() {
                                }, new ResponseListener<Response<Integer>>() {
                                    @Override
                                    public void onSuccess(Response<Integer> response) {
                                        try {
                                            // The toast is skipped when the activity is finishing,
                                            // but dismiss still runs.
                                            if (!ActivityUtils.isFinish(getActivity())) {
                                                ToastUtils.showToast(getActivity(), getString(R.string.insert_success));
                                            }
                                            // The dialog closes only on success. After an error it
                                            // stays open, and because it is not cancellable the
                                            // user can retry or cancel.
                                            dismiss();
                                        } catch (Exception e) {
                                            Logger.e(TAG, e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        try {
                                            if (!ActivityUtils.isFinish(getActivity())) {
                                                Logger.e(TAG, e.getMessage());
                                                ToastUtils.showToast(getActivity(), getString(R.string.insert_fail));
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }, null);
                    } else {
                        // An update sends the entity object itself instead of the two maps used
                        // when adding.
                        Service.updateKhamBenh(khamBenhEntity, new TypeReference<Response<Integer>>() {
                                },
                                new ResponseListener<Response<Integer>>() {
                                    @Override
                                    public void onSuccess(Response<Integer> response) {
                                        try {
                                            // The server message is shown only when isStatusCode
                                            // is true, but the dialog is dismissed in either case.
                                            if (response.isStatusCode())
                                                ToastUtils.showToast(getActivity(), response.getMessage());
                                            dismiss();

                                        } catch (Exception e) {
                                            Logger.e(TAG, e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        try {
                                            e.printStackTrace();
                                            // On failure the exception message is shown and the
                                            // dialog stays open.
                                            ToastUtils.showToast(getActivity(), e.getMessage());
                                        } catch (Exception ex) {
                                            Logger.e(TAG, ex.getMessage());
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            });
            // Cancel stops any live recording and closes the dialog without sending anything to
            // the server.
            btnHuy = view.findViewById(R.id.btn_huy);
            btnHuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        unBindService(false);
                        // Clearing the path drops a recording made in this session from the
                        // entity.
                        khamBenhEntity.setRecordFilePath(null);
                        dismiss();
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }
            });
            btnRecord = view.findViewById(R.id.btn_record);
            btnRecord.setOnClickListener(v -> {
                try {
                    // A tap while recording only stops it. With no server audio URL and no local
                    // recording a new recording starts. Otherwise the tap toggles playback of the
                    // local recording, or of the server audio, cached under the "KhamBenh" folder
                    // for this MaKhamBenh.
                    if (unBindService(khamBenhEntity.getMaKhamBenh() > 0) == false) {
                        String localAudio = khamBenhEntity.getRecordFilePath();
                        if (StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl()) && StringUtils.isEmpty(localAudio)) {
                            record(khamBenhEntity, btnRecord);
                        } else {
                            // The local recording takes precedence: when both a local path and a
                            // server URL are set, the local file is played.
                            String audio = StringUtils.isEmpty(localAudio) ? khamBenhEntity.getNoteAudioUrl() : localAudio;
                            // Hands btnRecord and the two icons to PlayerUtils before each play or
                            // stop, so the player controls this button.
                            PlayerUtils.getInstance().setControlView(btnRecord, R.drawable.ic_listening, R.drawable.ic_pause);
                            if (PlayerUtils.getInstance().isPlaying(audio))
                                PlayerUtils.getInstance().stop();
                            else
                                PlayerUtils.getInstance().play(audio, StringUtils.isEmpty(localAudio)
                                        ? ICUUtilities.getFileSaveAudio("KhamBenh", khamBenhEntity.getMaKhamBenh()) : localAudio);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            });
            btnDeleteRecord = view.findViewById(R.id.btnDeleteRecord);
            btnDeleteRecord.setOnClickListener(v -> {

                // The listener given to confirmBox runs the delete, then closes the confirmation
                // dialog.
                DialogUtils.confirmBox(getActivity(), 0, getString(R.string.app_name)
                        , getString(R.string.dlg_txt_delete_audio),
                        getString(R.string.dlg_txt_dongy),
                        getString(R.string.dlg_txt_huy), (dialog, which) -> {
                            try {
                                dialog.dismiss();
                                // A recording not yet sent is dropped here; an entry not yet on the
                                // server has nothing to delete or reload there.
                                khamBenhEntity.setRecordFilePath(null);
                                if (khamBenhEntity.getMaKhamBenh() > 0) {
                                Service.deleteFileKhamBenh(khamBenhEntity, new TypeReference<Response<Integer>>() {
                                        },
                                        new ResponseListener<Response<Integer>>() {
                                            @Override
                                            public void onSuccess(Response<Integer> response) {
                                                try {
                                                    ToastUtils.showToast(getActivity(), getString(R.string.delete_file_successful));
                                                    // After the server deletes the file, the entry is
                                                    // reloaded so that NoteAudioUrl matches the server.
                                                    updateKhamBenhData();
                                                } catch (Exception e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                    ToastUtils.showToast(getActivity(),getString(R.string.delete_file_error));
                                                } catch (Exception ex) {
                                                    Logger.e(TAG, ex.getMessage());
                                                }
                                            }
                                        });
                                }
                                // Runs at once with the local path cleared. For a saved entry the
                                // server URL is still present until the reload replaces the
                                // entity.
                                updateUI();
                            } catch (Exception e) {
                                Logger.e(TAG, e.getMessage());
                            }

                        });
            });
            layoutMedia = view.findViewById(R.id.layout_media);
            // Shows the current time at first. setData in onResume then overwrites it with the
            // entity's NgayKham.
            txtNgaykham.setText(ICUUtilities.convertDateTimeToString(Calendar.getInstance()));
            // The done action copies the note into the entity and returns true to consume the
            // action. Any other action returns false and falls through to default handling.
            edtMota.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        try {
                            khamBenhEntity.setNote(edtMota.getText().toString());
                            return true;
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registered on each resume and paired with the unregister in onPause. A stop
            // broadcast sent while paused is therefore not received.
            getActivity().registerReceiver(recordReceiver, new IntentFilter(Constants.BROADCAST_ACTION_STOPRECORD));
            setData();
            updateUI();
            PlayerUtils.getInstance().setControlView(khamBenhEntity.getIbRecord(), R.drawable.ic_listening, R.drawable.ic_pause);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // onResume failed first. The try block absorbs that.
            getActivity().unregisterReceiver(recordReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops a live recording so the service binding does not outlive this fragment.
            unBindService(false);
            super.onDestroy();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * The title depends on two flags. Saved with TYPE_KHAM gives the edit-visit title, saved with
     * another type gives the update-diagnosis title, and unsaved entries get the matching add
     * titles. A null type throws, and the date and note are then left as they were.
     */
    private void setData() {
        try {
            if (khamBenhEntity.getMaKhamBenh() > 0) {
                if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM))
                    tvTitle.setText(getString(R.string.frm_kham_sualankham));
                else
                    tvTitle.setText(getString(R.string.cap_nhat_chan_doan));
            } else {
                if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM))
                    tvTitle.setText(getString(R.string.frm_kham_themlankham));
                else
                    tvTitle.setText(getString(R.string.them_chan_doan));
            }
            txtNgaykham.setText(ICUUtilities.convertNumberDateTimeToString(khamBenhEntity.getNgayKham()));
            edtMota.setText(khamBenhEntity.getNote());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // Reports result code 1 to the target fragment. With no target set this throws, and
            // the exception is only logged.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * If a recording is live, the call only stops it. Otherwise it creates a new output file and
     * binds RecordService, passing target as the object that receives the file name and switching
     * imageButton to the stop icon once connected.
     */
    public void record(BaseEntity target, ImageButton imageButton) {
        try {
            if (unBindService(true) == false) {
                // The name is the current time in milliseconds followed by FILE_AUDIO, inside
                // FOLDER_AUDIO for this MaBenhNhan. For example, time T gives T plus that suffix.
                String fileOutput = ICUUtilities.createNewFile(khamBenhEntity.getMaBenhNhan(), Constants.FOLDER_AUDIO, Calendar.getInstance().getTimeInMillis() + Constants.FILE_AUDIO).getAbsolutePath();
                // Stored before binding so that recordReceiver can match the stop broadcast for
                // this file.
                recordFileOutput = fileOutput;

                final Intent serviceIntent = new Intent(getActivity(), RecordService.class);
                serviceIntent.putExtra(RecordService.FILE_URL_INTENT_KEY, fileOutput);// Truyền tên file đầu ra khi ghi âm xong

                // Binding is asynchronous and recording starts only inside onServiceConnected.
                // Until then recordBinder is null or reports no recording, so a stop finds nothing
                // to stop.
                mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        try {
                            Log.e(TAG, "onServiceConnected " + iBinder);
                            if (iBinder != null) {
                                recordBinder = (RecordService.RecordBinder) iBinder;
                                recordBinder.getService().setSaveTarget(target); // truyền đối tượng để lưu tên file ghi âm vào
                                recordBinder.getService().startRecording();

                                imageButton.setImageResource(R.drawable.ic_stop);
                            }
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        Log.e(TAG, "onServiceDisconnected");
                        recordBinder = null;
                    }
                };

                // BIND_AUTO_CREATE creates the service if it is not already running.
                getActivity().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Stops, redraws and unbinds, then returns true only when a recording was live. recordBinder
     * stays set after unbinding, because onServiceDisconnected does not fire on a normal unbind.
     * Once the service reports that it is no longer recording, later calls return false and do not
     * unbind a second time.
     */
    private boolean unBindService(boolean isSave) {
        try {
            if (recordBinder != null && recordBinder.getService().isRecording()) {
                recordBinder.getService().stopRecording();
                // Runs before the new path is set on the entity. recordReceiver calls updateUI
                // again when the stop broadcast arrives.
                updateUI();
                getActivity().unbindService(mServiceConnection);
                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Receives RecordService's stop broadcast. The KHAM_BENH_ID extra is read only for logging,
     * and matching is done on the file path alone.
     */
    BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "onReceive");
                String recFilePath = intent.getStringExtra(Constants.RECORD_FILE_PATH);
                long khamBenhDataId = intent.getLongExtra(Constants.KHAM_BENH_ID, 0);

                Log.e(TAG, recFilePath + " : " + khamBenhDataId);

                // A broadcast for a file other than recordFileOutput, such as one from an earlier
                // recording, is ignored.
                if (khamBenhEntity != null && recFilePath != null && recFilePath.equals(recordFileOutput)) {
                    khamBenhEntity.setRecordFilePath(recFilePath);
                    Log.e(TAG, "setRecordFilePath " + recFilePath);
                    updateUI();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Diagnosis entries hide the media row. Otherwise, with neither a server URL nor a local path,
     * the button shows the record icon and delete is hidden. When either is set, delete is shown
     * and the icon is pause while the server URL plays, listening otherwise.
     */
    private void updateUI() {
        try {
            if (khamBenhEntity.getType().equals(KhamBenhData.TYPE_CHUANDOAN)) {
                layoutMedia.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl()) &&
                        StringUtils.isEmpty(khamBenhEntity.getRecordFilePath())) {
                    btnDeleteRecord.setVisibility(View.GONE);
                    btnRecord.setImageResource(R.drawable.ic_recording);
                } else {
                    btnDeleteRecord.setVisibility(View.VISIBLE);
                    if (PlayerUtils.getInstance().isPlaying(khamBenhEntity.getNoteAudioUrl()))
                        btnRecord.setImageResource(R.drawable.ic_pause);
                    else
                        btnRecord.setImageResource(R.drawable.ic_listening);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Reloads only when a network is available, and otherwise does nothing. On success the server
     * copy replaces khamBenhEntity, and the buttons are redrawn from it.
     */
    private void updateKhamBenhData() {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Service.getKhamBenhById(khamBenhEntity.getMaKhamBenh(),
                        new TypeReference<Response<KhamBenhData>>() {
                        }, new ResponseListener<Response<KhamBenhData>>() {
                            @Override
                            public void onSuccess(Response<KhamBenhData> response) {
                                try {
                                    khamBenhEntity = response.getData();
                                    updateUI();
                                } catch (Exception e) {
                                    Logger.e(TAG, e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


}
