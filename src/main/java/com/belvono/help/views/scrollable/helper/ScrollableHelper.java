package com.belvono.help.views.scrollable.helper;

import android.view.View;

/**
 * Holds the page a ScrollableLayout hands scrolling to.
 */
public class ScrollableHelper {

	private ScrollableChild currentScrollable;

	public void setCurrentScrollable(ScrollableChild child) {
		this.currentScrollable = child;
	}

	/** True when the current page's view is missing or scrolled to its top. */
	public boolean isTop() {
		View view = currentScrollable == null ? null : currentScrollable.getScrollableView();
		return view == null || !view.canScrollVertically(-1);
	}
}
