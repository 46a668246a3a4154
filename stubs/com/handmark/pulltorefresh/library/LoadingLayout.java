// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library): the indicator row shown above or
// below the list while it is pulled or refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its views in code and animates nothing, whereas the library's LoadingLayout is abstract,
 * inflated from a layout resource, with rotating and flipping subclasses.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final ImageView icon;
	private final ProgressBar spinner;
	private final TextView label, sub;
	private CharSequence pull, release, refreshing;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		pull = start ? "下拉刷新" : "上拉加载更多";
		release = "松开以刷新";
		refreshing = "正在载入...";
		icon = new ImageView(context);
		spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		label = new TextView(context);
		sub = new TextView(context);
		sub.setVisibility(GONE);
		texts.addView(label);
		texts.addView(sub);
		addView(icon);
		addView(spinner);
		addView(texts);
		setVisibility(GONE);
	}

	/** Shows the row with the label of the given state. */
	void show(PullToRefreshBase.State state) {
		boolean busy = state == PullToRefreshBase.State.REFRESHING;
		label.setText(busy ? refreshing : state == PullToRefreshBase.State.RELEASE_TO_REFRESH ? release : pull);
		spinner.setVisibility(busy ? VISIBLE : GONE);
		icon.setVisibility(busy || icon.getDrawable() == null ? GONE : VISIBLE);
		setVisibility(VISIBLE);
	}

	public void setPullLabel(CharSequence l) {
		pull = l;
	}

	public void setRefreshingLabel(CharSequence l) {
		refreshing = l;
	}

	public void setReleaseLabel(CharSequence l) {
		release = l;
	}

	public void setLastUpdatedLabel(CharSequence l) {
		sub.setText(l);
		sub.setVisibility(TextUtils.isEmpty(l) ? GONE : VISIBLE);
	}

	public void setLoadingDrawable(Drawable d) {
		icon.setImageDrawable(d);
	}
}
