package com.belvono.help.views.scrollable.helper;

import android.view.View;

/**
 * A page whose scrolling view takes over once a ScrollableLayout has scrolled its header away.
 */
public interface ScrollableChild {
	View getScrollableView();
}
