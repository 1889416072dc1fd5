/*
 * Shows one patient's examination records of a single type in a swipeable pager inside a dialog,
 * and handles recording and playback of each record's audio note. On each resume it reloads page 1
 * from the server, keeps only the records whose type matches, builds a new pager adapter with two
 * callbacks and refreshes the record and delete buttons. The receiver registered on resume is
 * unregistered on pause. The media callback records, plays or stops audio through the shared
 * player and the target KhamFragment. A stop-record broadcast stores the new file path on the
 * matching record, sends it to the server and reloads, and dismissing the dialog reports back to
 * the target fragment.
 */
package com.qs.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.KhamViewPagerAdapter;
import com.qs.fragments.KhamFragment;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.KhamBenhData;
import com.qs.model.KhamBenhResponse;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KhamViewPageDialog extends DialogFragment {

    private static final String TAG = KhamViewPageDialog.class.getSimpleName();

    private PatientData patientData;
    /**
     * Taken from the target fragment in onViewCreated, so callers must set a KhamFragment as
     * target. Otherwise the cast fails and is logged, this stays null, and later calls on it throw
     * and are caught.
     */
    private KhamFragment khamFragment = null;
    /**
     * Holds only the records matching type. It is null until the first successful load, then the
     * same list is cleared and refilled on every load and passed to each new adapter.
     */
    private List<KhamBenhData> khamBenhEntities;
    public ViewPager viewPagerKhamBenh;
    /**
     * Nothing in this class changes this value, so every load asks for page 1 with
     * Constants.NUMBER_PER_PAGE records.
     */
    private int page = 1;
    /**
     * Record filter, compared ignoring case against each record's type. The no-arg constructor
     * leaves it null.
     */
    private String type= null;
    private KhamViewPagerAdapter khamViewPagerAdapter;

    public KhamViewPageDialog(){
        //*Constructor nay can cho recreate
    }

    @SuppressLint("ValidFragment")
    public KhamViewPageDialog(PatientData patientData, String type){
        this.patientData = patientData;
        this.type = type;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_solankham, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            viewPagerKhamBenh = (ViewPager)view.findViewById(R.id.vp_khambenh_viewpager);
            // The cast ties this dialog to KhamFragment for unbinding the recording service and
            // starting recordings.
            khamFragment = (KhamFragment)getTargetFragment();

            viewPagerKhamBenh.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On a page switch, stops any playing note, unbinds the fragment's service and
                    // redraws all buttons so no page keeps a stale play or pause icon. This only
                    // happens once records are loaded.
                    try {
                        if(khamBenhEntities != null && khamBenhEntities.size() > 0){
                            PlayerUtils.getInstance().stop();
                            khamFragment.unBindServiceDialog();
                            resetAllIconAudio();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.e(TAG, ex.getMessage());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.e("PageScrollStateChanged", "state = " + state);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Rebuilds khamBenhEntities in place from a server list and leaves it untouched when data is
     * null. Example: types "kham", "KHAM", "xet" with type "kham" keeps the first two. A record
     * with a null type throws; the exception is logged and the list keeps only the matches found
     * before it.
     */
    private void handleResponseData(List<KhamBenhData> data){
        if(data != null) {
            try {
                if(khamBenhEntities == null) {
                    khamBenhEntities = new ArrayList<>();
                }
                khamBenhEntities.clear();

                int sizeData = data.size();
                for (int i = 0; i < sizeData; i++) {
                    if(data.get(i).getType().equalsIgnoreCase(type)) {
                        khamBenhEntities.add(data.get(i));
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Given to the adapter as its reload hook. Any call ignores the record and fetches the list
     * again.
     */
    Consumer<KhamBenhData> loadConsumer = khamBenhEntity -> updateDialogUI();

    /**
     * Sends an asynchronous request for the patient's records. On success it filters them,
     * replaces the pager adapter (which resets the pager) and redraws the audio buttons. Errors
     * are only printed, so the pager keeps its previous content.
     */
    private void updateDialogUI(){
        try {
            Service.getKhamBenh(patientData.getMaBenhNhan(), page, Constants.NUMBER_PER_PAGE, new TypeReference<Response<KhamBenhResponse>>() {
            }, new ResponseListener<Response<KhamBenhResponse>>() {
                @Override
                public void onSuccess(Response<KhamBenhResponse> response) {
                    try {
                        // The list sits two levels deep, inside the Response wrapper and then
                        // inside KhamBenhResponse.
                        handleResponseData(response.getData().getData());
                        khamViewPagerAdapter = new KhamViewPagerAdapter(getActivity(), khamBenhEntities, loadConsumer, mediaConsumer);
                        viewPagerKhamBenh.setAdapter(khamViewPagerAdapter);
                        resetAllIconAudio();
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Reloads the dialog data when request REQUEST_CODE_EDIT_LAN_KHAM returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass.
        if (requestCode == Constants.REQUEST_CODE_EDIT_LAN_KHAM) {
            try {
                updateDialogUI();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Adapter callback for a record's record or listen button. If unBindServiceDialog returns
     * true, the tap only reloads the list. Otherwise, with no audio URL it stops any playback and
     * starts recording. If that URL is already playing it stops it, and if not it plays it with a
     * local file keyed by "KhamBenh" and the record id.
     */
    Consumer<KhamBenhData> mediaConsumer = khamBenhEntity -> {
        try {
            if(khamFragment.unBindServiceDialog()){
                updateDialogUI();
            } else {
                // Hands this record's button and its two icons to the shared player so the player
                // can switch the icon as playback starts and stops.
                PlayerUtils.getInstance().setControlView(khamBenhEntity.getIbRecord(), R.drawable.ic_listening, R.drawable.ic_pause);
                if (StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl())) {
                    if (PlayerUtils.getInstance().isPlaying()) {
                        PlayerUtils.getInstance().stop();
                    }
                    khamFragment.record(khamBenhEntity, khamBenhEntity.getIbRecord());
                } else {
                    if (PlayerUtils.getInstance().isPlaying(khamBenhEntity.getNoteAudioUrl())) {
                        PlayerUtils.getInstance().stop();
                    } else {
                        PlayerUtils.getInstance().play(khamBenhEntity.getNoteAudioUrl(), ICUUtilities.getFileSaveAudio("KhamBenh", khamBenhEntity.getMaKhamBenh()));
                    }
                }
                // Redraws every page's buttons so only the current player state is reflected.
                resetAllIconAudio();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    };

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Reloads on every resume, so edits made elsewhere show when the dialog comes back.
            // The receiver is then registered, paired with the unregister in onPause.
            updateDialogUI();
            getActivity().registerReceiver(recordReceiver, new IntentFilter(Constants.BROADCAST_ACTION_STOPRECORD));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
    /**
     * Receives the stop-record broadcast carrying a file path and a record id. A missing id reads
     * as 0 and, like a missing path or an unloaded list, is ignored. Each record whose id matches
     * gets the path and its own update request.
     */
    BroadcastReceiver recordReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                Log.e(TAG, "onReceive");
                String recFilePath = intent.getStringExtra(Constants.RECORD_FILE_PATH);
                long khamBenhDataId = intent.getLongExtra(Constants.KHAM_BENH_ID, 0);
                Log.e("recordReceiver", recFilePath + " : " + khamBenhDataId);
                if(khamBenhEntities != null && recFilePath != null && khamBenhDataId > 0) {
                    int khamBenhEntitiesSize = khamBenhEntities.size();
                    for (int i = 0; i < khamBenhEntitiesSize; i++) {
                        KhamBenhData khamBenhData = khamBenhEntities.get(i);
                        if(khamBenhData.getMaKhamBenh() == khamBenhDataId) {
                            khamBenhData.setRecordFilePath(recFilePath);
                            Log.e(TAG, "setRecordFilePath "+ recFilePath);
                            updateKhamBenhData(khamBenhData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is only active while the dialog is
        // resumed.
        getActivity().unregisterReceiver(recordReceiver);
    }

    /**
     * Sends the changed record to the server. Success shows a toast and reloads so the stored
     * audio appears in the pager; failure shows the update-failed message and keeps the current
     * list.
     */
    private void updateKhamBenhData(KhamBenhData khamBenhData) {
        try {
            Service.updateKhamBenh(khamBenhData, new TypeReference<Response<KhamBenhData>>() {
            }, new ResponseListener<Response<KhamBenhData>>() {
                @Override
                public void onSuccess(Response<KhamBenhData> response) {
                    try {
                        ToastUtils.showToast(getContext(), "updateKhamBenhData success");
                        updateDialogUI();
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        e.printStackTrace();
                        ToastUtils.showToast(getContext(), getString(R.string.update_failed));
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * For each record, first lets the adapter's ViewHolder reset its icon, then hides both
     * buttons. Records missing either button get only the reset. TYPE_KHAM records show the record
     * button: with no audio URL it shows the recording icon and delete stays hidden, and with an
     * audio URL it shows the listening icon and a visible delete. Other types keep both buttons
     * hidden.
     */
    private void resetAllIconAudio(){
        Log.e("resetAllIconAudio", "resetAllIconAudio");
        try {
            if(khamBenhEntities != null && khamBenhEntities.size() > 0){
                for(KhamBenhData khamBenhEntity :khamBenhEntities) {
                    KhamViewPagerAdapter.ViewHolder.resetIcon(khamBenhEntity);
                    if(khamBenhEntity != null && khamBenhEntity.getIbRecord() != null && khamBenhEntity.getIbDelete() != null) {
                        khamBenhEntity.getIbRecord().setVisibility(View.GONE);
                        khamBenhEntity.getIbDelete().setVisibility(View.GONE);
                        if(khamBenhEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)) {
                            khamBenhEntity.getIbRecord().setVisibility(View.VISIBLE);
                            if (StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl())) {
                                khamBenhEntity.getIbRecord().setImageResource(R.drawable.ic_recording);
                                khamBenhEntity.getIbDelete().setVisibility(View.GONE);
                            } else {
                                khamBenhEntity.getIbRecord().setImageResource(R.drawable.ic_listening);
                                khamBenhEntity.getIbDelete().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // Runs on every dismissal, with result code 1 and no intent, so the target reloads
            // whether or not anything changed.
            getTargetFragment().onActivityResult(Constants.REQUEST_CODE_ADD_LAN_KHAM, 1, null);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
