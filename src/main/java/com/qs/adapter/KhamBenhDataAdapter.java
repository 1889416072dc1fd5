/*
 * Binds a list of examination records to list rows, each showing a formatted date header and a
 * note, plus a record/play button and a delete button for records of the examination type. getView
 * reuses rows through ViewHolder, and setData wires each row to the caller's consumers. Tapping
 * the row passes the record to the edit consumer, and tapping the record button passes it to the
 * audio consumer. Deleting, by either the delete button or a long press, first asks for
 * confirmation, then calls the service and, on a true status, passes the record to the delete
 * consumer. Each record keeps the buttons of the row that last bound it, and resetIcon reads those
 * buttons and the player state to pick visibility and icons.
 */
package com.qs.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.iculibrary.R;
import com.qs.listener.ResponseListener;
import com.qs.model.KhamBenhData;
import com.qs.model.Response;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Holds the caller's list itself, not a copy, so the rows reflect whatever that list contains when
 * the list view next asks for them.
 */
public class KhamBenhDataAdapter extends BaseAdapter {

    private Context context = null;
    private List<KhamBenhData> khamBenhDataEntities = null;
    /**
     * Each consumer may be null; every call site checks for null first, so a null consumer just
     * disables that action.
     */
    private Consumer<KhamBenhData> deleteConsumer, playAudioConsumer;
    private Consumer<KhamBenhData> editKhamBenhDataConsumer;


    public KhamBenhDataAdapter(Context context, List<KhamBenhData> khamBenhDataEntities,
                               Consumer<KhamBenhData> deleteConsumer, Consumer<KhamBenhData> playAudioConsumer, Consumer<KhamBenhData> editKhamBenhDataConsumer) {
        this.context = context;
        this.khamBenhDataEntities = khamBenhDataEntities;
        this.deleteConsumer = deleteConsumer;
        this.playAudioConsumer = playAudioConsumer;
        this.editKhamBenhDataConsumer = editKhamBenhDataConsumer;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is not asked for any
        // position in either case.
        if (khamBenhDataEntities != null && khamBenhDataEntities.size() > 0) {
            return khamBenhDataEntities.size();
        } else {
            return 0;
        }
    }

    @Override
    public KhamBenhData getItem(int position) {
        // Returns null only for a null or empty list; otherwise the position goes straight to
        // List.get, so an out-of-range position throws instead of returning null.
        if (khamBenhDataEntities != null && khamBenhDataEntities.size() > 0) {
            return khamBenhDataEntities.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the holder is stored as the
            // view's tag so later calls reuse the looked-up child views.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_khambenh, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        KhamBenhData khamBenhDataEntity = getItem(position);
        // A null item, possible only for a null or empty list, leaves the row unbound.
        if (khamBenhDataEntity != null) {
            viewHolder.setData(context, khamBenhDataEntity, deleteConsumer, playAudioConsumer, editKhamBenhDataConsumer);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; the same holder is rebound to different records as the list
     * recycles rows.
     */
    static class ViewHolder {
        public View view;
        public TextView tvHeader, tvMota;
        public ImageButton btnRecordKhamBenhData, btnDeleteRecord;

        public ViewHolder(View view) {
            this.view = view;
            this.tvHeader = view.findViewById(R.id.txt_header);
            this.tvMota = view.findViewById(R.id.txt_mota);
            this.btnRecordKhamBenhData = view.findViewById(R.id.btn_record);
            this.btnDeleteRecord = view.findViewById(R.id.btnDeleteRecord);
        }

        /**
         * Acts on the buttons stored in the record, not this holder's fields. Both start hidden;
         * for the examination type the record button is shown, with the pause icon if the audio
         * URL is non-empty and the player reports it playing, the listening icon if non-empty and
         * not playing, and the recording icon with the delete button hidden if the URL is empty.
         * The delete button shows only when a URL exists.
         */
        private void resetIcon(KhamBenhData khamBenhDataEntity) {
            try {
                khamBenhDataEntity.getIbRecord().setVisibility(View.GONE);
                khamBenhDataEntity.getIbDelete().setVisibility(View.GONE);
                if (khamBenhDataEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)) {
                    khamBenhDataEntity.getIbRecord().setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(khamBenhDataEntity.getNoteAudioUrl())) {
                        if (PlayerUtils.getInstance().isPlaying(khamBenhDataEntity.getNoteAudioUrl())) {
                            khamBenhDataEntity.getIbRecord().setImageResource(R.drawable.ic_pause);
                        } else {
                            khamBenhDataEntity.getIbRecord().setImageResource(R.drawable.ic_listening);
                        }
                        khamBenhDataEntity.getIbDelete().setVisibility(View.VISIBLE);
                    } else {
                        khamBenhDataEntity.getIbRecord().setImageResource(R.drawable.ic_recording);
                        khamBenhDataEntity.getIbDelete().setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // An exception, for example from a null type or unset buttons, is logged and
                // swallowed, keeping whatever visibility changes were made before it.
                Logger.e("resetIcon Exception", e.getMessage());
            }
        }


        /**
         * The row's tap and long-press listeners are replaced on each call because a recycled row
         * may still carry listeners for the record it showed before.
         */
        public void setData(Context context, KhamBenhData khamBenhDataEntity, Consumer<KhamBenhData> deleteConsumer
                , Consumer<KhamBenhData> playAudioConsumer, Consumer<KhamBenhData> editKhamBenhDataConsumer) {

            try {
                tvHeader.setText(ICUUtilities.convertNumberDateTimeToString(khamBenhDataEntity.getNgayKham()));
                tvMota.setText(khamBenhDataEntity.getNote());

                // Only examination-type records get button listeners; for other types the buttons
                // keep their old listeners, but resetIcon below hides both.
                if (khamBenhDataEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)) {
                    btnRecordKhamBenhData.setOnClickListener(v -> {
                        if (playAudioConsumer != null) {
                            try {
                                playAudioConsumer.accept(khamBenhDataEntity);
                                Log.e("btnRecordKhamBenhData", "" + btnRecordKhamBenhData);
                                Log.e("khamBenhDataEntity getIbRecord", "" + khamBenhDataEntity.getIbRecord());
                                // After the audio consumer runs, the icons are recomputed from the
                                // player state, and then this button is handed to the player
                                // together with the listening and pause icons.
                                resetIcon(khamBenhDataEntity);
                                PlayerUtils.getInstance().setControlView(btnRecordKhamBenhData, R.drawable.ic_listening, R.drawable.ic_pause);
                            } catch (Exception e) {
                                Logger.e("onClick", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });

                    btnDeleteRecord.setOnClickListener(v -> {
                        // On confirmation the whole record goes to Service.deleteFileKhamBenh,
                        // whereas the long press below sends only its id to
                        // Service.deleteKhamBenh.
                        deleteFile(context, khamBenhDataEntity, context.getString(R.string.dlg_txt_delete_audio), confirmed -> {
                            if (confirmed) {
                                Service.deleteFileKhamBenh(khamBenhDataEntity, new TypeReference<Response<Integer>>() {
                                }, new ResponseListener<Response<Integer>>() {
                                    @Override
                                    public void onSuccess(Response<Integer> response) {
                                        try {
                                            // A false status does nothing, not even a toast. The
                                            // URL is cleared and the icons reset only when a
                                            // delete consumer exists.
                                            if (response.isStatusCode()) {
                                                ToastUtils.showToast(context, context.getString(R.string.delete_file_successful));
                                                if (deleteConsumer != null) {
                                                    deleteConsumer.accept(khamBenhDataEntity);
                                                    // Clearing the URL before resetIcon sends it down
                                                    // the no-audio branch: recording icon, delete button
                                                    // hidden.
                                                    khamBenhDataEntity.setNoteAudioUrl(null);
                                                    resetIcon(khamBenhDataEntity);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                        // The audio delete path shows a fixed error string, while
                                        // the long-press path shows the exception's own message.
                                        ToastUtils.showToast(context, context.getString(R.string.delete_file_error));
                                    }
                                });
                            }
                        });

                    });
                }

                // The buttons must be stored in the record before resetIcon runs, since resetIcon
                // reads them from the record; otherwise it would use a previously bound row's
                // buttons or null.
                khamBenhDataEntity.setIbRecord(btnRecordKhamBenhData);
                khamBenhDataEntity.setIbDelete(btnDeleteRecord);
                resetIcon(khamBenhDataEntity);
                view.setOnClickListener(v -> {
                    if (editKhamBenhDataConsumer != null) {
                        editKhamBenhDataConsumer.accept(khamBenhDataEntity);
                    }
                });

                // A long press confirms with the general delete message, then deletes the record
                // by its id.
                view.setOnLongClickListener(v -> {
                    deleteFile(context, khamBenhDataEntity, context.getString(R.string.dlg_txt_delete_msg), confirmed -> {
                        if (confirmed) {
                            if (khamBenhDataEntity != null) {
                                Service.deleteKhamBenh(khamBenhDataEntity.getMaKhamBenh(), new TypeReference<Response<Integer>>() {
                                }, new ResponseListener<Response<Integer>>() {
                                    @Override
                                    public void onSuccess(Response<Integer> response) {
                                        if (response.isStatusCode()) {
                                            ToastUtils.showToast(context, context.getString(R.string.delete_file_successful));
                                            if (deleteConsumer != null) {
                                                deleteConsumer.accept(khamBenhDataEntity);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast(context, e.getMessage());
                                    }
                                });

                            }
                        }
                    });
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                });
            } catch (Exception e) {
                Logger.e("setOnLongClickListener", e.getMessage());
            }

        }

        /**
         * Shows a confirmation box titled with the app name using the given message; its listener
         * ignores which button was pressed and always passes true to the consumer, so both
         * callers' confirmed checks always pass when this listener runs.
         */
        private void deleteFile(Context context,KhamBenhData khamBenhDataEntity, String message, Consumer<Boolean> consumer) {
            DialogUtils.confirmBox(context, 0, context.getString(R.string.app_name), message, context.getString(R.string.dlg_txt_dongy), context.getString(R.string.dlg_txt_huy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the consumer starts any service request.
                    dialog.dismiss();
                    try {
                        // The consumer runs first; the local audio file, at the path built from
                        // "KhamBenh" and the record id, is then deleted here without checking the
                        // server's response.
                        consumer.accept(true);

                        // also remove the local copy of the audio note
                        if (!StringUtils.isEmpty(khamBenhDataEntity.getNoteAudioUrl())) {
                            File audioFile = new File(ICUUtilities.getFileSaveAudio("KhamBenh", khamBenhDataEntity.getMaKhamBenh()));
                            // A missing local file is simply skipped.
                            if (audioFile.exists()) {
                                audioFile.delete();
                            }
                        }

                    } catch (Exception e) {
                        Logger.e("setOnLongClickListener", e.getMessage());
                    }
                }
            });
        }

    }
}
