/*
 * Generic callback reporting which item the user selected.
 */
package com.qs.listener;

public interface SelectedListener<T> {

    void onSelected(T item);
}
