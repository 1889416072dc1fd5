/*
 * Feeds an expandable list in which each group is a MapEntity, whose key becomes the header text
 * and whose getDatas() list supplies the PatientData rows. ViewHolder binds each child row and
 * wires three actions to it. A tap opens MainFragment for that patient. A long press asks for
 * confirmation, calls Service.deletePatient, and on success hands the patient to the consumer. The
 * checkbox toggles getTieuBieu through Service.updatePatient. The count and lookup methods catch
 * their own exceptions and fall back to 0 or null, and binding the final child of the final group
 * fires the optional OnLoadMoreListener.
 */
package com.qs.adapter;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.fragments.MainFragment;
import com.qs.iculibrary.R;
import com.qs.listener.OnLoadMoreListener;
import com.qs.listener.ResponseListener;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.collection.MapEntity;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.util.List;

public class PatientAdapter extends BaseExpandableListAdapter {
    private static final String TAG = PatientAdapter.class.getSimpleName();

    /**
     * Stored as given and replaced wholesale by notifyDataSetChanged(List). A null list is treated
     * as empty by every count and lookup method.
     */
    private List<MapEntity<PatientData>> patientModelEntities;
    private FragmentActivity context;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Receives the patient only after a successful delete. The adapter never removes the row
     * itself, so whatever the row should become after a delete is left to this consumer.
     */
    private Consumer<PatientData> consumer;
    /**
     * Fixed at construction and passed to every child bind. When true, a row hides the visit date
     * and shows the revisit date and phone number instead, each only when present.
     */
    private boolean isKhamLai = false;

    public PatientAdapter(FragmentActivity context, List<MapEntity<PatientData>> benhNhanModelEntities, Consumer<PatientData> consumer, boolean isKhamLai) {
        this.context = context;
        this.patientModelEntities = benhNhanModelEntities;
        this.consumer = consumer;
        this.isKhamLai = isKhamLai;
    }

    /**
     * Swaps the backing list and then calls the inherited notifyDataSetChanged, so the list
     * re-queries counts and views. Passing null makes the list empty rather than failing.
     */
    public void notifyDataSetChanged(List<MapEntity<PatientData>> patientModelEntities) {
        this.patientModelEntities = patientModelEntities;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        try {
            if (patientModelEntities != null && patientModelEntities.size() > 0) {
                count = patientModelEntities.size();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return count;
    }

    /**
     * Goes through getGroup, so an out-of-range group position is logged there, yields null, and
     * counts as 0 children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            MapEntity<PatientData> model = getGroup(groupPosition);

            if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                count = model.getDatas().size();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return count;
    }

    @Override
    public MapEntity<PatientData> getGroup(int groupPosition) {
        MapEntity<PatientData> model = null;
        try {
            if (patientModelEntities != null && patientModelEntities.size() > 0) {
                model = patientModelEntities.get(groupPosition);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return model;
    }

    /**
     * An out-of-range childPosition throws inside the try, is logged, and returns null.
     * getChildView passes that null to ViewHolder.setData, which then binds nothing.
     */
    @Override
    public PatientData getChild(int groupPosition, int childPosition) {
        PatientData model = null;
        try {
            MapEntity<PatientData> keyModel = getGroup(groupPosition);
            if (keyModel != null && keyModel.getDatas() != null && keyModel.getDatas().size() > 0) {
                model = keyModel.getDatas().get(childPosition);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return model;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Uses the patient's getMaBenhNhan as the row id, or 0 when the child cannot be resolved.
     * Because hasStableIds returns false, the list does not count on ids staying tied to rows when
     * the data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        PatientData model = getChild(groupPosition, childPosition);
        return model == null ? 0 : model.getMaBenhNhan();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses the recycled view through the GroupViewHolder kept in its tag. Inflating with a null
     * parent means the layout params on the XML root are not applied. If binding throws, the view
     * is still returned, just unbound.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        try {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_benh_nhan_header, null);
                viewHolder = new GroupViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) view.getTag();
            }

            MapEntity<PatientData> model = getGroup(groupPosition);
            viewHolder.setData(model);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_benh_nhan_content, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // May be null for a bad position. In that case setData leaves a recycled view showing
            // whatever it held before.
            PatientData model = getChild(groupPosition, childPosition);
            viewHolder.setData(context, model, consumer, isKhamLai);

            // Showing the last child of the last group asks for the next page
            if (isLastChild) {
                // With 3 groups, only group 2's last child qualifies, because 2 >= 3 - 1. This
                // fires each time that row is bound, including when it scrolls back into view.
                // Nothing fires if the last group is empty or collapsed, since no child view is
                // requested for it.
                if (groupPosition >= (getGroupCount() - 1)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }

        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Optional. Without a listener, reaching the bottom of the list does nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Caches the child row's widgets so a recycled view is bound without repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        public TextView tvContent, tvDescription, tvNgayKhamLai, tvContact;
        public CheckBox cbTieuBieu;
        private View view;

        public ViewHolder(View view) {
            try {
                this.view = view;
                tvContent = view.findViewById(R.id.tvContent);
                tvDescription = view.findViewById(R.id.tvDescription);
                tvNgayKhamLai = view.findViewById(R.id.tvNgayKhamLai);
                cbTieuBieu = view.findViewById(R.id.cb_tieubieu);
                tvContact = view.findViewById(R.id.tvContact);

                // Both views start hidden, and only setData in isKhamLai mode makes them visible.
                // Since the flag is fixed for the adapter, a recycled row never carries them over
                // from the other mode.
                tvNgayKhamLai.setVisibility(View.GONE);
                tvContact.setVisibility(View.GONE);

            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
        }

        /**
         * Every bind resets texts, visibility, the check state and all listeners, so a recycled
         * row's lambdas capture the current patient rather than the one it showed before. When
         * data is null, nothing is rebound.
         */
        public void setData(FragmentActivity context, final PatientData data, final Consumer<PatientData> consumer, boolean isKhamLai) {
            try {
                if (data != null) {
                    tvContent.setText(ICUUtilities.displayTenBenhNhan(context, data));

                    tvDescription.setText(ICUUtilities.convertNumberDateTimeToString(data.getNgayVaoKham()));

                    if (isKhamLai) {
                        tvDescription.setVisibility(View.GONE);

                        // The revisit date shows only when it is positive and
                        // ICUUtilities.isVersionPro() is true. Otherwise it is hidden explicitly,
                        // so a recycled row does not keep stale text.
                        if (data.getNgayKhamLai() > 0 && ICUUtilities.isVersionPro()) {
                            tvNgayKhamLai.setVisibility(View.VISIBLE);
                            tvNgayKhamLai.setText(context.getString(R.string.ngay_kham_lai) + ": "
                                    + ICUUtilities.convertNumberDateTimeToString(data.getNgayKhamLai()));
                        } else {
                            tvNgayKhamLai.setVisibility(View.GONE);
                        }

                        if (!StringUtils.isEmpty(data.getSoDienThoai())) {
                            tvContact.setVisibility(View.VISIBLE);
                            tvContact.setText(context.getString(R.string.phonenumber_sort) + ": " + data.getSoDienThoai());
                        } else {
                            tvContact.setVisibility(View.GONE);
                        }

                    } else {
                        tvDescription.setVisibility(View.VISIBLE);
                    }

                    // Only a value of exactly 1 checks the box; 0, 2 or any other value shows
                    // unchecked.
                    cbTieuBieu.setChecked(data.getTieuBieu() == 1);

                    view.setOnClickListener(v -> {
                        FragmentUtils.replaceFragment(context, MainFragment.newInstance(data));
                    });

                    // Returns true so the long press is consumed and no click follows it. The
                    // delete request is made from the listener passed to DialogUtils.confirmBox,
                    // not directly on the press.
                    view.setOnLongClickListener(v -> {
                        DialogUtils.confirmBox(context, 0, context.getString(R.string.app_name), context.getString(R.string.delete_confirm), context.getString(R.string.dlg_txt_dongy),
                                context.getString(R.string.dlg_txt_huy), (dialog, which) -> {

                                    Service.deletePatient(data.getMaBenhNhan(), new TypeReference<Response<Integer>>() {
                                    }, new ResponseListener<Response<Integer>>() {
                                        @Override
                                        public void onSuccess(Response<Integer> response) {
                                            try {
                                                // Shows the server's message first and then gives
                                                // the patient to the consumer. If either step
                                                // throws, the exception is caught and logged, and
                                                // the rest of that step is skipped.
                                                ToastUtils.showToast(v.getContext(), response.getMessage());
                                                consumer.accept(data);
                                            } catch (Exception ex) {
                                                Logger.e(TAG, ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.e("DELETE PATIENT", "onError", e);
                                            // Only an error whose message contains DELETE_FAILS in
                                            // any letter case shows the cannot-delete toast; for
                                            // example, "delete_fails: in use" matches after
                                            // toUpperCase. Any other failure is only logged.
                                            if (e != null
                                                    && !StringUtils.isEmpty(e.getMessage())
                                                    && e.getMessage().toUpperCase().contains("DELETE_FAILS")) {
                                                ToastUtils.showToast(context, context.getString(R.string.can_not_delete_patient));
                                            }
                                        }
                                    });

                                });
                        return true;
                    });

                    // CompoundButton toggles its checked state before calling this listener, so
                    // the box already shows the new state. The model flip below matches it. For
                    // example, a value of 2 shows unchecked, the click checks the box, and the
                    // model becomes 1.
                    cbTieuBieu.setOnClickListener(v -> {
                        try {
                            // Flips 1 to 0 and any other value to 1 before the request is sent.
                            // onError flips it back, in the model and the box.
                            data.setTieuBieu(data.getTieuBieu() == 1 ? 0 : 1);
                            Service.updatePatient(data, new TypeReference<Response<PatientData>>() {
                            }, new ResponseListener<Response<PatientData>>() {
                                @Override
                                public void onSuccess(Response<PatientData> response) {
                                    // On success only a toast is shown. The response body is not
                                    // copied back into data, so the locally flipped value stays in
                                    // place.
                                    ToastUtils.showToast(v.getContext(), context.getString(R.string.update_success));
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    // Traced through both flips: 1 becomes 0 and then 1 again, and
                                    // 0 becomes 1 and then 0 again. A starting value of 2,
                                    // however, becomes 1 and then 0, not 2.
                                    data.setTieuBieu(data.getTieuBieu() == 1 ? 0 : 1);
                                    cbTieuBieu.setChecked(data.getTieuBieu() == 1);
                                    ToastUtils.showToast(v.getContext(), context.getString(R.string.update_failed));
                                }
                            });
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    });
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Binds the group header row. Its only content is the MapEntity key, and a null group leaves
     * the recycled header text unchanged.
     */
    static class GroupViewHolder {
        public TextView tvHeader;

        public GroupViewHolder(View view) {
            tvHeader = view.findViewById(R.id.tvHeader);
        }

        public void setData(final MapEntity<PatientData> model) {
            if (model != null) {
                try {
                    tvHeader.setText(model.getKey());
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
            }
        }
    }
}
