/*
 * Supplies dropdown rows from a list of SpinnerModel, showing each entry's getValue text in the
 * row_dropdown layout. getView reuses recycled views through a ViewHolder kept in the view's tag.
 * getItem returns null for a null list or an out-of-range position, in which case the row is left
 * unbound.
 */
package com.qs.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qs.datamodel.SpinnerModel;
import com.qs.iculibrary.R;
import com.draverio.logger.Logger;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private static final String TAG = SpinnerAdapter.class.getSimpleName();
    /**
     * Kept by reference with no setter. Changes made to this same list appear after
     * notifyDataSetChanged.
     */
    private List<SpinnerModel> entities;
    private FragmentActivity context;

    public SpinnerAdapter(FragmentActivity context, List<SpinnerModel> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            if (entities != null && entities.size() > 0) {
                count = entities.size();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return count;
    }

    @Override
    public SpinnerModel getItem(int position) {
        SpinnerModel entity = null;
        try {
            if (entities != null && entities.size() > 0) {
                entity = entities.get(position);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return entity;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell entries apart. A caller finding the selected
        // entry has to use its position with getItem.
        return 0;
    }

    /**
     * Only getView is overridden. BaseAdapter's getDropDownView delegates to it, so the open
     * dropdown uses the same row layout as the closed spinner.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_dropdown, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            SpinnerModel entity = getItem(position);
            // A null entry skips binding, so a recycled view keeps the text it last showed.
            if (entity != null) {
                viewHolder.setData(entity);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
            // Any failure while inflating or binding makes the method return null rather than a
            // partly bound view.
            view = null;
        }
        return view;
    }

    static class ViewHolder {
        public TextView tvContent;
        private View view;

        public ViewHolder(View view) {
            this.view = view;
            tvContent = view.findViewById(R.id.tvContent);
        }

        public void setData(final SpinnerModel entity) {
            if (entity != null) {
                try {
                    tvContent.setText(entity.getValue());
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
            }
        }
    }
}
