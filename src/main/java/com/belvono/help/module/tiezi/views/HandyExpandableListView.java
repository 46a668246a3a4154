/*
 * An ExpandableListView base that tracks whether the list is at its top or bottom and turns raw
 * touches into pull hooks for subclasses. It registers itself as the list's scroll listener and
 * keeps any listener set from outside in scrollListener, forwarding each callback after updating
 * its own state. Touch down, move and up store their coordinates in downPoint, movePoint and
 * upPoint before calling onPullStart, onPullMove and onPullEnd, so subclasses can read those
 * points inside the hooks; every event still goes on to normal list handling.
 */
package com.belvono.help.module.tiezi.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public abstract class HandyExpandableListView extends ExpandableListView
		implements AbsListView.OnScrollListener {

	protected int firstVisibleItem;
	protected boolean atTop;
	protected boolean atBottom;
	protected LayoutInflater inflater;
	protected Point downPoint;
	protected Point movePoint;
	protected Point upPoint;
	protected Context context;

	/**
	 * Listener set from outside; kept apart because the list's own slot holds this view.
	 */
	private OnScrollListener scrollListener;

	public HandyExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HandyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HandyExpandableListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Calls the superclass directly to bypass the override below; calling the override would
		// only store this view in scrollListener.
		super.setOnScrollListener(this);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

		// Example: with 30 rows, first visible 22 and 8 visible gives 22 + 8 = 30, so the bottom
		// branch runs and onReachBottom is called on each such scroll callback.
		if (firstVisibleItem == 0) {
			atTop = true;
		} else if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			atBottom = true;
			onReachBottom();
		} else {
			atTop = false;
			atBottom = false;
		}

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint = new Point((int) ev.getX(), (int) ev.getY());
			onPullStart(ev);
			break;
		case MotionEvent.ACTION_UP:
			upPoint = new Point((int) ev.getX(), (int) ev.getY());
			onPullEnd(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			movePoint = new Point((int) ev.getX(), (int) ev.getY());
			onPullMove(ev);
			break;
		default:
			break;
		}

		// Returning the superclass result keeps scrolling, clicks and expansion working after the
		// hooks run.
		return super.onTouchEvent(ev);
	}

	public abstract void onReachBottom();

	public abstract void onPullStart(MotionEvent ev);

	public abstract void onPullMove(MotionEvent ev);

	public abstract void onPullEnd(MotionEvent ev);

}
