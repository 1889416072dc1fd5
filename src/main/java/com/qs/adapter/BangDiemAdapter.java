/*
 * Adapts the attribute list of one BangDiem into list rows, each showing an attribute's name, its
 * value as text and a checked flag. getCount and getItem read the same list, so a null BangDiem or
 * a null list gives an empty adapter. getView inflates a row once, stores a ViewHoler in the
 * view's tag and rebinds that holder each time the row is reused.
 */
package com.qs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qs.datamodel.BangDiem;
import com.qs.iculibrary.R;

public class BangDiemAdapter extends BaseAdapter {
    private BangDiem bangDiem;

    public BangDiemAdapter(final BangDiem bangDiem) {
        this.bangDiem = bangDiem;
    }

    @Override
    public int getCount() {
        // Zero rows when either the BangDiem or its attribute list is null, so getView is never
        // asked to bind missing data.
        return bangDiem != null && bangDiem.getAttribute() != null ? bangDiem.getAttribute().size() : 0;
    }

    @Override
    public BangDiem.Attribute getItem(int position) {
        return bangDiem != null && bangDiem.getAttribute() != null ? bangDiem.getAttribute().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bangdiem, null);
            ViewHoler viewHoler = new ViewHoler(convertView);
            convertView.setTag(viewHoler);
        }

        // Works for fresh and reused rows alike, because the tag was set when the row was first
        // inflated.
        ViewHoler viewHoler = (ViewHoler) convertView.getTag();
        viewHoler.setData(getItem(position));
        return convertView;
    }

    public class ViewHoler {
        public TextView txtAttrName;
        public TextView txtAttrValue;
        public CheckBox cbRowBangDiem;

        public ViewHoler(View view) {
            txtAttrName = (TextView) view.findViewById(R.id.attribute_name);
            txtAttrValue = (TextView) view.findViewById(R.id.attribute_value);
            cbRowBangDiem = (CheckBox) view.findViewById(R.id.cb_rowbangdiem);
        }

        public void setData(BangDiem.Attribute attribute) {
            txtAttrName.setText(attribute.getAttributeName());
            // String.valueOf turns the value into text whatever its type before it is shown.
            txtAttrValue.setText(String.valueOf(attribute.getAttributeValue()));
            cbRowBangDiem.setChecked(attribute.isChecked());
        }
    }
}
