// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library): texts and icon of the pull indicators.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);
}
