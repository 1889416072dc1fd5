/*
 * ArrayAdapter base class that keeps the list given to its constructor and changes it through
 * protected helpers. Each helper calls notifyDataSetChanged afterwards so the attached view
 * redraws. The click, long-click, refresh and load-more hooks are abstract and are not called
 * here, so subclasses decide when they fire.
 */
package com.draverio.listview;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class PagingListAdapter<T> extends ArrayAdapter<T> {
	/**
	 * Null only when the constructor received null; each helper then does nothing.
	 */
	private List<T> itemList = null;
	public abstract void onItemClick(int index, T entry);
	public abstract void onItemLongClick(int index, T entry);
	public abstract void onRefresh();
	public abstract void onNewLoadRequired();

	public PagingListAdapter(Activity activity, int viewResourceId, List<T> listItem) {
		super(activity, viewResourceId, listItem);
		itemList = listItem;
	}

	/**
	 * Exceptions from the list, such as add on a fixed-size list, are printed and swallowed, and
	 * in that case the adapter is not notified.
	 */
	protected final void addNewItem(T item) {
		try {
			if (itemList != null) {
				itemList.add(item);
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void addNewItems(List<T> itemLists) {
		try {
			if (itemList != null) {
				itemList.addAll(itemLists);
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void removeItem(T item) {
		try {
			if (itemList != null) {
				// List.remove(Object) drops only the first element that is equal to item.
				itemList.remove(item);
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void removeItems(List<T> items) {
		try {
			if (itemList != null) {
				itemList.removeAll(items);
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void clearList() {
		try {
			if (itemList != null) {
				itemList.clear();
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the field itself, so changes made through it skip notifyDataSetChanged.
	 */
	public List<T> getItemList() {
		return itemList;
	}
}
