/*
 * Records microphone audio into a file whose path arrives with the binding intent, and announces
 * the finished file by broadcast. A client binds, receives this service through RecordBinder, may
 * call setSaveTarget, then calls startRecording and stopRecording. onBind must run first because
 * it sets the path that startRecording writes to. Stopping sends a broadcast carrying the file
 * path plus a patient or exam id taken from the save target, and onDestroy stops any recording
 * still running.
 */
package com.qs.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qs.database.BaseEntity;
import com.qs.model.KhamBenhData;
import com.qs.model.PatientData;
import com.qs.utilities.Constants;
import com.draverio.logger.Logger;
import com.draverio.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class RecordService extends Service{
    public static final String FILE_URL_INTENT_KEY = "RECORD_FILE_URL_KEY";
    private static final String TAG = RecordService.class.getSimpleName();
    /**
     * Static, so every instance shares it; isRecording() also requires a live mRecorder before
     * reporting true.
     */
    private static boolean isRecording = false;

    /**
     * Returns the enclosing service itself, so a client bound in the same process calls its
     * methods directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }
    /**
     * Replaced on every onBind; startRecording and the stop broadcast both read it.
     */
    private String path = "";
    private MediaRecorder mRecorder = null;
    /**
     * Decides which id, if any, stopRecording adds to its broadcast.
     */
    private BaseEntity saveTarget = null;
    private IBinder mBinder = new RecordBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        try {
            // A recording from an earlier binding is finished and broadcast under the old path
            // before the new path replaces it.
            if(isRecording()){
                stopRecording();
            }
            // Intent extras that are missing make this throw; the catch below logs it and the
            // binder is still returned with the previous path.
            path = intent.getExtras().getString(RecordService.FILE_URL_INTENT_KEY);
            Log.e(TAG, "Path record:: " + path);
            // An empty path returns null, so the client gets no binder and cannot start a
            // recording.
            if(StringUtils.isEmpty(path)){
                stopService(intent);
                return null;
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The last client is gone: a recording still running is stopped and its file kept.
        stopRecording();
        super.onDestroy();
    }

    public boolean isRecording(){
        return mRecorder != null && isRecording;
    }

    public String getFilePath() {
        return path;
    }

    public void startRecording() {
        try {
            // Failure to create the file is only logged; recording is still tried because
            // MediaRecorder opens the path itself.
            File fileAudio = new File(path);
            if(!fileAudio.exists()){
                try {
                    fileAudio.createNewFile();
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
            Log.e(TAG, "startRecording: " + path);
            // A recorder left from an earlier start is released before a new one replaces it.
            if (mRecorder != null) mRecorder.release();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then file and
            // encoder, then prepare before start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(path);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (Exception e){
            // On any setup failure the recorder is released and cleared, so isRecording() reports
            // false.
            Logger.e(TAG, e.getMessage());
            isRecording = false;
            if (mRecorder != null) mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopRecording(){
        try {
            // Without a recorder nothing happens and no broadcast is sent.
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                isRecording = false;
                Log.e(TAG, "saveTarget = " + saveTarget);

                // The path is always included; a save target that is neither PatientData nor
                // KhamBenhData adds no id.
                Intent stopIntent = new Intent(Constants.BROADCAST_ACTION_STOPRECORD);
                stopIntent.putExtra(Constants.RECORD_FILE_PATH, getFilePath());
                if(saveTarget != null && saveTarget instanceof PatientData){
                    PatientData patientData = (PatientData) saveTarget;
                    Log.e(TAG, "patientDataId = " + patientData.getMaBenhNhan());
                    stopIntent.putExtra(Constants.PATIENT_ID, patientData.getMaBenhNhan());
                }

                if(saveTarget != null && saveTarget instanceof KhamBenhData){
                    KhamBenhData khamBenhEntity = (KhamBenhData) saveTarget;
                    Log.e(TAG, "khamBenhEntityId = " + khamBenhEntity.getMaKhamBenh());
                    stopIntent.putExtra(Constants.KHAM_BENH_ID, khamBenhEntity.getMaKhamBenh());
                }


                sendBroadcast(stopIntent);

                Log.e(TAG, "stopRecording");

            }
        } catch (RuntimeException e) {
            // stop throws when no valid audio was captured yet; the recorder is still released.
            Logger.e(TAG, e.getMessage());
            if (mRecorder != null) mRecorder.release();
            mRecorder = null;
            isRecording = false;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Must be set before stopRecording for its id to reach the broadcast; it is kept for later
     * recordings until replaced.
     */
    public void setSaveTarget(BaseEntity saveTarget) {
        this.saveTarget = saveTarget;
    }
}
