/*
 * Callback for dropdowns: reports a selection and renders an item into a TextView.
 */
package com.qs.listener;

import android.widget.TextView;

public interface DropdownListener<T> {

    void onSelected(T item);

    void setData(TextView tv, T item);
}
