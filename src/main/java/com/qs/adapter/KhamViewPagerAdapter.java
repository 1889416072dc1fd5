/*
 * Shows one pager page per KhamBenhData, inflating a row layout for each entry and binding it
 * through the nested ViewHolder. setData stores the page's record and delete buttons on the data
 * object itself, so the static resetIcon can redraw the icons from the entity alone after a play
 * or delete. Only entries whose type matches TYPE_KHAM get click handlers and a visible record
 * button. Deleting goes through a confirm dialog and then a Service request, and a true status
 * from the server clears the entry's audio URL, passes it to the delete consumer and refreshes its
 * icons.
 */
package com.qs.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public class KhamViewPagerAdapter extends PagerAdapter {

    private List<KhamBenhData> khamBenhEntities;
    private Context context;
    private Consumer<KhamBenhData> deleteConsumer;
    private Consumer<KhamBenhData> playAudioConsumer;

    public KhamViewPagerAdapter(Context context, List<KhamBenhData> khamBenhEntities, Consumer<KhamBenhData> deleteConsumer, Consumer<KhamBenhData> playAudioConsumer) {
        this.khamBenhEntities = khamBenhEntities;
        this.deleteConsumer = deleteConsumer;
        this.playAudioConsumer = playAudioConsumer;
        this.context = context;
    }

    public void setKhamBenhEntities(List<KhamBenhData> khamBenhEntities) {
        this.khamBenhEntities = khamBenhEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing.
        return this.khamBenhEntities != null ? this.khamBenhEntities.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so a page matches when
        // the view and key are the same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // position comes from the pager and must lie within the list; a null entry adds nothing to
        // the container and yields null as its key.
        KhamBenhData khamBenhEntity = this.khamBenhEntities.get(position);
        if (khamBenhEntity != null) {
            // Inflated without a parent and then added to the container below, because a
            // PagerAdapter must attach each page view itself.
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_khambenh_viewer, null);
            ViewHolder viewHolder = new ViewHolder(view);
            // getCount() is passed so the header can number pages from the end of the list.
            viewHolder.setData(context, khamBenhEntity, deleteConsumer, playAudioConsumer, position, getCount());
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Receives the view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    public static class ViewHolder {
        public View view;
        public TextView tvHeader;
        public TextView tvMota;
        public ImageButton btnRecordKhamBenh;
        public ImageButton btnDeleteRecord;

        public ViewHolder(View v) {
            this.view = v;
            tvHeader = v.findViewById(R.id.txt_header);
            tvMota = v.findViewById(R.id.txt_mota);
            btnRecordKhamBenh = v.findViewById(R.id.btn_record);
            btnDeleteRecord = v.findViewById(R.id.btnDeleteRecord);
        }

        /**
         * Hides both buttons, then for TYPE_KHAM entries shows the record button. With an audio
         * URL it shows pause while PlayerUtils reports that URL playing, listening otherwise, and
         * also the delete button. Without one it shows the recording icon and hides delete. Other
         * types keep both buttons hidden. Exceptions are logged and swallowed.
         */
        public static void resetIcon(KhamBenhData khamBenhEntity) {
            try {
                Log.e("resetIcon", "" + khamBenhEntity.getMaKhamBenh());
                Log.e("resetIcon", "" + khamBenhEntity.getRecordFilePath());
                Log.e("resetIcon", "" + khamBenhEntity.getNoteAudioUrl());
                // The buttons exist only after setData has attached them to the entity; before
                // that the call changes nothing.
                if (khamBenhEntity != null && khamBenhEntity.getIbRecord() != null && khamBenhEntity.getIbDelete() != null) {
                    khamBenhEntity.getIbRecord().setVisibility(View.GONE);
                    khamBenhEntity.getIbDelete().setVisibility(View.GONE);
                    if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)) {
                        khamBenhEntity.getIbRecord().setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(khamBenhEntity.getNoteAudioUrl())) {
                            if (PlayerUtils.getInstance().isPlaying(khamBenhEntity.getNoteAudioUrl())) {
                                khamBenhEntity.getIbRecord().setImageResource(R.drawable.ic_pause);
                            } else {
                                khamBenhEntity.getIbRecord().setImageResource(R.drawable.ic_listening);
                            }
                            khamBenhEntity.getIbDelete().setVisibility(View.VISIBLE);
                        } else {
                            khamBenhEntity.getIbRecord().setImageResource(R.drawable.ic_recording);
                            khamBenhEntity.getIbDelete().setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.e("resetIcon", ex.getMessage());
            }
        }

        public void setData(final Context context, KhamBenhData khamBenhEntity, Consumer<KhamBenhData> deleteConsumer, Consumer<KhamBenhData> playAudioConsumer, int position, int count) {
            try {
                // Pages are numbered in reverse: with count 5, position 0 shows 5 and position 4
                // shows 1.
                tvHeader.setText(ICUUtilities.getHtmlFormatPageNumber(count - position, count, khamBenhEntity.getNgayKham()));
                tvMota.setText(khamBenhEntity.getNote());
                if (khamBenhEntity.getType().equalsIgnoreCase(KhamBenhData.TYPE_KHAM)) {
                    btnRecordKhamBenh.setOnClickListener(v -> {
                        if (playAudioConsumer != null) {
                            try {
                                playAudioConsumer.accept(khamBenhEntity);
                                // Runs after the consumer, so the icon reflects whatever player
                                // state the consumer left behind.
                                resetIcon(khamBenhEntity);
                            } catch (Exception ex) {
                                Logger.e("onClick", ex.getMessage());
                            }
                        }
                    });

                    btnDeleteRecord.setOnClickListener(v -> {
                        // deleteFile has sent the delete request; isDel is the server's status.
                        deleteFile(context, khamBenhEntity, context.getString(R.string.dlg_txt_delete_audio), isDel -> {
                            if (isDel && deleteConsumer != null) {
                                // The URL is cleared before resetIcon, so the button returns to
                                // the recording icon and delete is hidden; a false status or a
                                // null consumer leaves everything unchanged.
                                khamBenhEntity.setNoteAudioUrl(null);
                                deleteConsumer.accept(khamBenhEntity);
                                resetIcon(khamBenhEntity);
                            }
                        });
                    });
                }
                // Attached for every type and before the final resetIcon, which reads the buttons
                // back from the entity.
                khamBenhEntity.setIbRecord(btnRecordKhamBenh);
                khamBenhEntity.setIbDelete(btnDeleteRecord);

                resetIcon(khamBenhEntity);
            } catch (Exception ex) {
                Logger.e("setOnLongClickListener", ex.getMessage());
            }
        }

        /**
         * Shows a confirm box whose confirm action dismisses it and sends the delete request. The
         * consumer receives the response's status only on success; on error a toast is shown and
         * the consumer is never called.
         */
        private void deleteFile(Context context, KhamBenhData khamBenhEntity, String content, Consumer<Boolean> consumer) {
            DialogUtils.confirmBox(context, 0, context.getString(R.string.app_name), content, context.getString(R.string.dlg_txt_dongy), context.getString(R.string.dlg_txt_huy), (dialog, which) -> {
                dialog.dismiss();
                try {
                    // The anonymous TypeReference subclass keeps the generic type
                    // Response<Integer> available to Jackson at runtime.
                    Service.deleteFileKhamBenh(khamBenhEntity, new TypeReference<Response<Integer>>() {
                    }, new ResponseListener<Response<Integer>>() {
                        @Override
                        public void onSuccess(Response<Integer> response) {
                            ToastUtils.showToast(context, response.getMessage());
                            consumer.accept(response.isStatusCode());
                        }

                        @Override
                        public void onError(Exception ex) {
                            ex.printStackTrace();
                            ToastUtils.showToast(context, ex.getMessage());
                        }
                    });
                } catch (Exception ex) {
                    Logger.e("setOnLongClickListener", ex.getMessage());
                }
            });
        }
    }
}
