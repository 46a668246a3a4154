/*
 * Animates this layout's scroll position with a linear Scroller. smoothScrollBy starts the
 * scroller and invalidates; each draw pass then calls computeScroll, which applies the current
 * offset and requests another pass until the animation ends.
 */
package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SmoothScrollLayout extends RelativeLayout {

	Scroller scroller;

	public SmoothScrollLayout(Context context) {
		super(context);
		initScroller();
	}

	public SmoothScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public SmoothScrollLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScroller();
	}

	private void initScroller() {
		scroller = new Scroller(getContext(), new LinearInterpolator());
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Targets are measured from the scroller's final position: with a final X of 100, a target of
	 * 300 gives a 200-pixel scroll starting at 100.
	 */
	public void smoothScrollTo(int x, int y) {
		smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
	}

	public void smoothScrollBy(int dx, int dy) {
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
		invalidate();
	}
}
