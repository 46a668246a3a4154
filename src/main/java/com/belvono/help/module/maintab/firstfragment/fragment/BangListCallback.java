/*
 * Callbacks a bang list fragment sends to its host: load results, refresh start, list and header
 * scrolling, and requests to scroll to an offset.
 */
package com.belvono.help.module.maintab.firstfragment.fragment;

import android.widget.AbsListView;

public interface BangListCallback {
	public void onLoadingChanged(boolean hasmore);
	public void onRefreshStart();
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollOffset);
	public void onHeaderScrolled(boolean needTranslation, int headerOffset, int topViewOffset);
	public void onScrolledTo(int pos);
}
