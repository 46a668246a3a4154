/*
 * Drag handling lives in onTouchEvent. At the top of the list, finger movement resizes the header.
 * On release, a header taller than triggerHeight fires onRefresh and stays open until stopRefresh.
 * Load more fires once per cycle, from a footer tap or from idle scrolling that ends on the last
 * row. The view is its own scroll listener and forwards events to any outside listener.
 */
package com.belvono.help.module.tiezi.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * Expandable list with pull-down refresh (header row that grows while dragged at the top) and
 * load more (footer row, tapped or reached by scrolling to the end). Both rows are built in code.
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Second name the callers use for the same listener. */
	public interface ExpandableListListener extends IXListViewListener {
	}

	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private TextView headerView;
	private TextView footerView;
	/**
	 * refreshing and loadingMore block a second trigger while a request runs; only stopRefresh and
	 * stopLoadMore clear them.
	 */
	private boolean pullRefreshEnabled, pullLoadEnabled, refreshing, loadingMore;
	/**
	 * -1 means no drag is in progress; it is reset on every up or cancel.
	 */
	private float lastY = -1;
	private String refreshTime;
	private int triggerHeight;

	public XExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels, for example 120 px at density 2.0; this is the header height needed to
		// trigger a refresh.
		triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, so it does not act as a list item.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, triggerHeight / 4, 0, triggerHeight / 4);
		footerView.setText("查看更多");
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		// super is called because this class's own setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The outside listener is kept aside rather than replacing this view, so load-more
		// detection keeps working.
		scrollListener = l;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped so that upward drags never produce a negative height.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (pullLoadEnabled && !loadingMore) {
			loadingMore = true;
			footerView.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = headerView.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header only grows when the first row is visible and either it is already open or
			// the finger moves down; otherwise the move scrolls the list as usual.
			if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// Dividing by 1.8 adds resistance: a 90 px finger move adds 50 px.
				setHeaderHeight(height + (int) (dy / 1.8f));
				// The label is based on the height before this move, so it lags one event behind
				// the threshold.
				headerView.setText((height > triggerHeight ? "松开刷新" : "下拉刷新")
						+ (refreshTime == null ? "" : "\n最后更新: " + refreshTime));
				setSelection(0);
				// Consuming the event keeps the list from scrolling while the header is pulled.
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && pullRefreshEnabled && height > triggerHeight) {
				refreshing = true;
				headerView.setText("正在刷新...");
				setHeaderHeight(triggerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when the footer is the last
		// visible row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
