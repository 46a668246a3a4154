package com.belvono.help.views.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belvono.help.views.scrollable.helper.ScrollableHelper;

/**
 * Vertical layout whose first child is a header that scrolls away before the page below scrolls:
 * dragging up scrolls the layout until the header is gone (maxY = header height); dragging down
 * scrolls it back only while the current page (see getHelper) is at its top. The rest of the
 * layout gets the full height, so the page fills the screen once the header is gone.
 */
public class ScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int y, int maxY);
	}

	private final ScrollableHelper helper = new ScrollableHelper();
	private final int touchSlop;
	private OnScrollListener onScrollListener;
	private int maxY;
	private float downY;
	private float lastY;
	private boolean dragging;

	public ScrollableLayout(Context context) {
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollableHelper getHelper() {
		return helper;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() < 2) {
			maxY = 0;
			return;
		}
		View header = getChildAt(0);
		maxY = header.getMeasuredHeight();
		int height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && (dy < 0 ? getScrollY() < maxY : getScrollY() > 0 && helper.isTop())) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy(0, (int) (lastY - ev.getY()));
			lastY = ev.getY();
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		y = Math.max(0, Math.min(maxY, y));
		super.scrollTo(x, y);
		if (onScrollListener != null) {
			onScrollListener.onScroll(y, maxY);
		}
	}
}
