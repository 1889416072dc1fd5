/*
 * Binds KhamBenh entries to list rows, reusing each inflated row through a ViewHolder kept in the
 * view's tag. Each bind wires a row click to the edit callback and a long click to a confirm
 * dialog that deletes the entry's database row. For TYPE_KHAM entries it also wires the record
 * button to the play-audio callback and the delete button to a confirm dialog that clears the
 * audio path. Both dialogs go through deleteFile, which runs the given action and then removes the
 * audio file whose path was read before that action.
 */
package com.qs.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.qs.database.DaoUtils;
import com.qs.database.KhamBenh;
import com.qs.iculibrary.R;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.PlayerUtils;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.StringUtils;

import java.io.File;
import java.util.List;

public class KhamAdapter extends BaseAdapter {
    private Context context;
    private List<KhamBenh> khamBenhEntities = null;
    /**
     * Called after either confirmed delete, the audio one or the whole-entry one; when null, the
     * deletion itself still happens.
     */
    private Consumer<KhamBenh> deleteConsumer;
    private Consumer<KhamBenh> playAudioConsumer;
    private Consumer<KhamBenh> editKhamBenhConsumer;

    public KhamAdapter(Context context,
                       List<KhamBenh> khamBenhEntityData,
                       Consumer<KhamBenh> deleteConsumer,
                       Consumer<KhamBenh> playAudioConsumer,
                       Consumer<KhamBenh> editKhamBenhConsumer) {
        this.context = context;
        this.khamBenhEntities = khamBenhEntityData;
        this.deleteConsumer = deleteConsumer;
        this.playAudioConsumer = playAudioConsumer;
        this.editKhamBenhConsumer = editKhamBenhConsumer;
    }

    @Override
    public int getCount() {
        return khamBenhEntities != null && khamBenhEntities.size() > 0 ? khamBenhEntities.size() : 0;
    }

    @Override
    public KhamBenh getItem(int position) {
        // Gives null only for a null or empty list; otherwise an out-of-range position throws from
        // the list.
        return khamBenhEntities != null && khamBenhEntities.size() > 0 ? khamBenhEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so only the position tells entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.row_khambenh, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else {
            // A recycled row already carries the holder stored when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }

        KhamBenh entity = getItem(position);
        // With no entry, the row is returned without being rebound.
        if (entity != null) {
            holder.setData(context, entity, deleteConsumer, playAudioConsumer, editKhamBenhConsumer);
        }
        return v;
    }

    /**
     * Looks up the four child views once per inflated row so later binds skip the lookups.
     */
    static class ViewHolder {
        public View view;
        public TextView tvHeader;
        public TextView tvMota;
        public ImageButton btnRecordKhamBenh;
        public ImageButton btnDeleteRecord;

        public ViewHolder(View view) {
            this.view = view;

            tvHeader = view.findViewById(R.id.txt_header);
            tvMota = view.findViewById(R.id.txt_mota);
            btnRecordKhamBenh = view.findViewById(R.id.btn_record);
            btnDeleteRecord = view.findViewById(R.id.btnDeleteRecord);
        }

        /**
         * Acts only on TYPE_KHAM entries with a non-empty audio path, asking the player about that
         * path; a null type throws and is only logged.
         */
        final void resetIcon(KhamBenh khamBenhEntity) {
            try {
                if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenh.TYPE_KHAM)
                        && !StringUtils.isEmpty(khamBenhEntity.getNoteAudio())) {
                    PlayerUtils.getInstance().isPlaying(khamBenhEntity.getNoteAudio());
                }
            } catch (Exception e) {
                Logger.e("resetIcon", e.getMessage());
            }
        }

        /**
         * Every listener is set again on each call because rows are recycled, so no closure over
         * an earlier entry survives. If anything throws partway, such as a null type, the error is
         * logged and the listeners not yet reached keep their earlier entry.
         */
        public void setData(final Context context, final KhamBenh khamBenhEntity, final Consumer<KhamBenh> deleteConsumer, final Consumer<KhamBenh> playAudioConsumer, final Consumer<KhamBenh> editKhamBenhConsumer) {
            try {
                tvHeader.setText(ICUUtilities.convertNumberDateTimeToString(khamBenhEntity.getNgayKham()));
                tvMota.setText(khamBenhEntity.getNote());
                // The record and delete-audio buttons act only for TYPE_KHAM entries; a recycled
                // row of another type drops the listeners of the entry it showed before.
                if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenh.TYPE_KHAM)) {
                    btnRecordKhamBenh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (playAudioConsumer != null) {
                                    // The play-audio callback runs before the icon check, so the
                                    // check sees the player's state after the callback.
                                    playAudioConsumer.accept(khamBenhEntity);
                                    resetIcon(khamBenhEntity);
                                }
                            }
                            catch (Exception e) {
                                Logger.e("onClick", e.getMessage());
                            }
                        }
                    });
                    btnDeleteRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFile(context, khamBenhEntity, context.getString(R.string.dlg_txt_delete_audio), new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean confirmed) {
                                    if (confirmed) {
                                        // The path is cleared in memory before deleteConsumer sees
                                        // the entry; deleteFile still removes the file because it
                                        // read the path before calling this consumer.
                                        khamBenhEntity.setNoteAudio("");
                                        if (deleteConsumer != null) {
                                            deleteConsumer.accept(khamBenhEntity);
                                            resetIcon(khamBenhEntity);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    btnRecordKhamBenh.setOnClickListener(null);
                    btnDeleteRecord.setOnClickListener(null);
                }
                resetIcon(khamBenhEntity);
                // Row click opens the entry for editing whatever its type.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editKhamBenhConsumer != null) {
                            editKhamBenhConsumer.accept(khamBenhEntity);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // On confirmation the database row is removed, then the caller is told,
                        // then deleteFile removes any audio file.
                        deleteFile(context, khamBenhEntity, context.getString(R.string.dlg_txt_delete_msg), new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean confirmed) {
                                if (confirmed) {
                                    // The entry id is passed as a bound argument to the "=?"
                                    // placeholder.
                                    DaoUtils.delete(KhamBenh.TABLE_NAME, KhamBenh.COLUMN_MA_KHAM_BENH + "=?", new String[]{String.valueOf(khamBenhEntity.getMaKhamBenh())});
                                    if (deleteConsumer != null) {
                                        deleteConsumer.accept(khamBenhEntity);
                                    }
                                }
                            }
                        });
                        // Returning true consumes the long press, so the row's click listener does
                        // not fire as well.
                        return true;
                    }
                });
            }
            catch (Exception e) {
                Logger.e("setOnLongClickListener", e.getMessage());
            }
        }

        /**
         * The consumer is called only from the dialog's positive listener and only with true, so
         * confirmed is never false here.
         */
        final void deleteFile(Context context, KhamBenh khamBenhEntity, String message, Consumer<Boolean> consumer) {
            DialogUtils.confirmBox(context,
                    0,
                    context.getString(R.string.app_name),
                    message,
                    context.getString(R.string.dlg_txt_dongy),
                    context.getString(R.string.dlg_txt_huy),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the work, so it closes even if the
                            // work throws.
                            dialog.dismiss();
                            try {
                                // the consumer may clear the audio path, so read it first
                                String audioPath = khamBenhEntity.getNoteAudio();
                                consumer.accept(true);
                                // An empty path, or one whose file no longer exists, skips the
                                // file removal.
                                if (!StringUtils.isEmpty(audioPath)) {
                                    File file = new File(audioPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            catch (Exception e) {
                                // If the consumer throws, for example in the database delete, the
                                // audio file is left on disk.
                                Logger.e("setOnLongClickListener", e.getMessage());
                            }
                        }
                    });
        }

    }
}
