/*
 * A ScrollView that passes every vertical scroll offset to a listener and signals once each time
 * it reaches the bottom of its child. A public static flag, shared by all instances and set by
 * NestedListView, decides whether it intercepts touches.
 */
package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ObserverScrollView extends ScrollView {

	private OnScrollListener scrollListener;
	private View contentView;
	private OnScrollToBottomListener bottomListener;
	private int bottomHitCount;
	/**
	 * Every constructor resets this to true. While it is false, onInterceptTouchEvent returns
	 * false so touches pass to the children.
	 */
	public static boolean scrollEnabled;
	
	public ObserverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scrollEnabled = true;
	}

	public ObserverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollEnabled = true;
	}

	public ObserverScrollView(Context context) {
		super(context);
		scrollEnabled = true;
	}
	
	@Override
		  public boolean onInterceptTouchEvent(MotionEvent event) {

		    return scrollEnabled? super.onInterceptTouchEvent(event):scrollEnabled;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(t);
		}
		// At the bottom, the visible height plus the scroll offset equals the child's height, e.g.
		// 800 + 1200 == 2000. contentView comes from onLayout, so this needs a child and a
		// finished layout.
		if (getHeight() + getScrollY() == contentView.getHeight()) {
			// Counting consecutive bottom hits makes the listener fire only on the first one.
			// Leaving the bottom resets the count.
			bottomHitCount++;
			if (bottomHitCount == 1) {
				if (bottomListener != null) {
					bottomListener.onScrollToBottom();
				}
			}
		} else {
			bottomHitCount = 0;
		}
	}

	public interface OnScrollListener {
		void onScrolled(int scrollY);
	}

	public interface OnScrollToBottomListener {
		void onScrollToBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			contentView = getChildAt(0);
		}
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
		this.bottomListener = listener;
	}
}
