// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library, the app's modified copy): pull-to-refresh
// around a ListView, with the copy's setisTiezi() flag and header scroll listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public interface OnHeaderScrollListener {
		void onHeaderScroll(boolean needTranslation, boolean headerIsVisiable, int headerOffset);
	}

	private View emptyView;
	private boolean tiezi;
	private OnHeaderScrollListener headerScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	/** At the top: the first row shown, or the row after a task list's empty first one (which has no height to show). */
	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getChildCount() == 0
				|| (lv.getFirstVisiblePosition() <= (tiezi ? 1 : 0) && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int n = lv.getChildCount();
		return n == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	/**
	 * Marks the list as a task (tiezi) list: header drags are then reported as needing translation, and
	 * the list's first row is the start indicator's place (empty here), as the task list's positions expect.
	 */
	public void setisTiezi() {
		tiezi = true;
		getRefreshableView().addHeaderView(new View(getContext()), null, false);
	}

	public void setOnHeaderScrollListener(OnHeaderScrollListener l) {
		headerScrollListener = l;
	}

	@Override
	void onHeaderOffset(int offset) {
		if (headerScrollListener != null) headerScrollListener.onHeaderScroll(tiezi, isHeaderShown(), offset);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Moves the view into this layout's frame; the list shows it while its adapter is empty. */
	public void setEmptyView(View v) {
		if (emptyView != null) wrapper.removeView(emptyView);
		if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		if (v != null) wrapper.addView(v, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // under the indicators
		emptyView = v;
		getRefreshableView().setEmptyView(v);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		getRefreshableView().setOnScrollListener(l);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		getRefreshableView().setOnItemClickListener(l);
	}
}
