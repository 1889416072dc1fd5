/*
 * Generic list adapter for dropdown rows of any type T. The DropdownListener both writes each
 * entity into the row's single text view and receives the entity when the row is tapped. Rows are
 * inflated once, and their ViewHolder is kept in the view tag for reuse. A null or empty list
 * gives no rows. A row is bound only when both its entity and the listener are non-null.
 */
package com.qs.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qs.iculibrary.R;
import com.qs.listener.DropdownListener;
import com.draverio.logger.Logger;

import java.util.ArrayList;

public class DropdownAdapter<T> extends BaseAdapter {
    private static final String TAG = DropdownAdapter.class.getSimpleName();
    private ArrayList<T> entities;
    private FragmentActivity context;
    private DropdownListener<T> dropdownListener = null;

    public DropdownAdapter(FragmentActivity context, ArrayList<T> entities, DropdownListener<T> dropdownListener) {
        this.context = context;
        this.entities = entities;
        this.dropdownListener = dropdownListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is not called on it by the list view.
        return (entities == null || entities.size() <= 0) ? 0 : entities.size();
    }

    @Override
    public T getItem(int position) {
        return (entities == null || entities.size() <= 0) ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder<T> viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_dropdown, null);
            viewHolder = new ViewHolder<>(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The tag holds the ViewHolder stored when this row was inflated in the branch above.
            viewHolder = (ViewHolder<T>) convertView.getTag();
        }

        final T entity = getItem(position);
        // Without a listener there is nothing to render the text or handle taps, so the row is
        // returned unbound.
        if (entity != null && dropdownListener != null) {
            viewHolder.setData(entity, dropdownListener);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the entity captured for this binding; when the row is reused, it gets a
                    // new click listener for its new entity.
                    dropdownListener.onSelected(entity);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder<T> {
        private View view;
        public TextView tvContent;

        public ViewHolder(View view) {
            this.view = view;
            tvContent = (TextView) view.findViewById(R.id.tvContent);
        }

        /**
         * Rendering is left to the listener, and any exception it throws is logged, so one failing
         * row does not stop the list from drawing.
         */
        public void setData(T entity, DropdownListener<T> dropdownListener) {
            if (dropdownListener != null) {
                try {
                    dropdownListener.setData(this.tvContent, entity);
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
            }
        }
    }
}
