/*
 * Callback signalling that more items should be loaded into a list.
 */
package com.qs.listener;

public interface OnLoadMoreListener {

    public void onLoadMore();
}
