/*
 * Adds a pull-down-to-refresh header and a hidden load-more footer to the expandable list. The
 * header is hidden by a negative top padding equal to its measured height; onPullMove grows it by
 * one third of the finger's travel and moves headerState between pulling, release and recover, and
 * onPullEnd turns a release into refreshing and calls the RefreshListener. Pulling stays off until
 * setOnRefreshListener turns refreshEnabled on, and the owner must call onRefreshComplete to hide
 * the header again. At the bottom, onReachBottom shows the footer and asks the listener for more
 * data, but only if autoLoadEnabled and moreAvailable are set and canLoadMoreData agrees.
 */
package com.belvono.help.module.tiezi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JHDExpandableListView extends HandyExpandableListView {

	/**
	 * Header states; touch moves and releases are ignored while the state is refreshing or pulling
	 * up.
	 */
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE = 0;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_RECOVER = 3;
	private static final int STATE_PULLING_UP =4;

	private int headerHeight;
	/**
	 * Y position where the pull began; every header distance is measured from it.
	 */
	private int pullStartY;

	private ImageView arrowImage;
	private ImageView cancelImage;
	private ImageView loadingImage;
	private TextView titleText;
	private TextView timeText;

	private RotateAnimation arrowUpAnimation;
	private RotateAnimation arrowDownAnimation;
	private Animation loadingAnimation;

	private int headerState;
	/**
	 * Set when the header reached release, so a fall back to pulling plays the arrow's downward
	 * turn once.
	 */
	private boolean flipped;
	/**
	 * True during a pull gesture; cleared on every touch up.
	 */
	private boolean pulling;
	private boolean refreshEnabled;
	private boolean cancelEnabled;

	private View headerView;

	private RefreshListener refreshListener;
	private CancelListener cancelListener;

	/**
	 * This class only sets loadingMore and clears moreAvailable, and autoLoadEnabled starts false,
	 * so a subclass or owner must set these again before an automatic load can start.
	 */
	protected boolean loadingMore = false;
	protected boolean moreAvailable = true;
	protected boolean autoLoadEnabled = false;
	
	private int footerHeight;
	private ListViewfooterView footerView;

	public JHDExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	public JHDExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public JHDExpandableListView(Context context) {
		super(context);
		initHeader();
	}

	private void initHeader() {
		headerView = inflater
				.inflate(R.layout.include_pull_to_refreshing_header, null);
		titleText = (TextView) headerView
				.findViewById(R.id.refreshing_header_htv_title);
		timeText = (TextView) headerView
				.findViewById(R.id.refreshing_header_htv_time);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.refreshing_header_iv_arrow);
		loadingImage = (ImageView) headerView
				.findViewById(R.id.refreshing_header_iv_loading);
		cancelImage = (ImageView) headerView
				.findViewById(R.id.refreshing_header_iv_cancel);

		cancelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null && cancelEnabled) {
					cancelListener.onCancel();
				}
			}

		});

		// Measured before use so the heights read below are known before the first layout pass.
		measureHeaderView(headerView);
		addHeaderView(headerView);
		
		
		footerView = new ListViewfooterView(context);
		measureHeaderView(footerView);
		addFooterView(footerView);

		footerHeight = footerView.getMeasuredHeight();
		// Shifted up by twice its height so the footer takes no visible space; for a 60 px footer
		// the top padding is -120 until showFooter resets it.
		footerView.setPadding(0, -2 * footerHeight, 0, 0);
		
		headerHeight = headerView.getMeasuredHeight();
		// Hidden by a top padding equal to minus its height; an 80 px header gets -80 and sits
		// fully above the list.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		titleText.setText("下拉刷新");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String dateNow = dateFormat.format(new Date());
		// The time shown is taken once here; nothing in this class updates it after a refresh.
		timeText.setText("最后刷新: "+dateNow);

		// Turns the arrow 180 degrees around its center; fill-after keeps it turned until the next
		// animation.
		arrowUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowUpAnimation.setInterpolator(new LinearInterpolator());
		arrowUpAnimation.setDuration(250);
		arrowUpAnimation.setFillAfter(true);

		arrowDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowDownAnimation.setInterpolator(new LinearInterpolator());
		arrowDownAnimation.setDuration(200);
		arrowDownAnimation.setFillAfter(true);

		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);

		// Starts hidden, in the recover state.
		headerState = STATE_RECOVER;

		// Pulling is off until a refresh listener is registered.
		refreshEnabled = false;
	}

	@Override
	public void onPullStart(MotionEvent ev) {
		// A pull starts on touch down only when the first row is at the top, measured from the
		// down point.
		if (refreshEnabled && firstVisibleItem == 0 && !pulling) {
			pulling = true;
			pullStartY = downPoint.y;
		}
	}

	@Override
	public void onPullMove(MotionEvent ev) {
		if (!refreshEnabled) {
			return;
		}

		// A pull can also begin during a move once the list reaches its top, measured from the
		// current point so the header grows from zero instead of jumping.
		if (!pulling && firstVisibleItem==0) {
			pulling = true;
			pullStartY = movePoint.y;
		}
		if (headerState != STATE_REFRESHING && pulling && headerState !=STATE_PULLING_UP) {
			if (STATE_RELEASE == headerState) {
				// 跟随手指滑动放大header
				setSelection(0);

				// 变为向下滚动
				if ((movePoint.y - pullStartY) / 3 < headerHeight
						&& (movePoint.y - pullStartY) > 0) {
					// Example: with an 80 px header, a 150 px drag gives 150 / 3 = 50, below 80,
					// so the state is pulling.
					headerState = STATE_PULLING;
					updateHeaderState();
				}

				// 松开屏幕为放弃刷新
				else if (movePoint.y - pullStartY <= 0) {
					headerState = STATE_RECOVER;
					updateHeaderState();
				}
			}

			if (STATE_PULLING == headerState) {
				// 手指开始滑动后，列表第一项需要跟着滚动，否则后面变化不够连贯。
				setSelection(0);

				// 松开屏幕开始刷新
				if ((movePoint.y - pullStartY) / 3 >= headerHeight) {
					// At 240 px the drag gives 240 / 3 = 80, equal to the header height, so
					// releasing now will refresh.
					headerState = STATE_RELEASE;
					flipped = true;
					updateHeaderState();
				}

				// 手指放开回到刚才状态
				else if (movePoint.y - pullStartY <= 0) {
					headerState = STATE_RECOVER;
					updateHeaderState();
				}
			}

			// From recover, any drag below the start point starts a new pull.
			if (STATE_RECOVER == headerState && (movePoint.y - pullStartY) > 0) {
				headerState = STATE_PULLING;
				updateHeaderState();
			}

			// 继续被拉动
			if (STATE_PULLING == headerState) {
				// Example: 80 px header and 150 px drag give -80 + 50 = -30, so 50 px of the
				// header show; integer division drops fractions.
				headerView.setPadding(0, -1 * headerHeight
						+ (movePoint.y - pullStartY) / 3, 0, 0);
			}

			// 继续被放大
			if (STATE_RELEASE == headerState) {
				// Same formula; past the header height the padding turns positive, leaving extra
				// space above the header.
				headerView.setPadding(0,
						(movePoint.y - pullStartY) / 3 - headerHeight, 0, 0);
			}
		}
	}

	@Override
	public void onPullEnd(MotionEvent ev) {
		// While refreshing, a release changes nothing; the header stays until onRefreshComplete.
		if (headerState != STATE_REFRESHING && headerState != STATE_PULLING_UP) {
			if (STATE_PULLING == headerState) {
				// Released before the threshold: the header hides without a refresh.
				headerState = STATE_RECOVER;
				updateHeaderState();
			}

			if (STATE_RELEASE == headerState) {
				headerState = STATE_REFRESHING;
				updateHeaderState();
				notifyRefresh();
			}
		}
		if(atBottom){
		}
		
		// Reset on every release so the next gesture starts fresh.
		pulling = false;
		flipped = false;
	}

	/**
	 * Measures a view without a parent size, using an exact height when the layout params give a
	 * positive one and an unbounded height otherwise; only the measured height is used afterwards.
	 */
	private void measureHeaderView(View header) {
		ViewGroup.LayoutParams p = header.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		header.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Applies the visibility, animation and text for headerState; refreshing pins the padding to 0
	 * and recover hides the header again.
	 */
	private void updateHeaderState() {
		switch (headerState) {
		case STATE_RELEASE:
			arrowImage.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			cancelImage.setVisibility(View.GONE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(arrowUpAnimation);

			loadingImage.clearAnimation();

			titleText.setText("松开刷新");
			break;
		case STATE_PULLING:
			arrowImage.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			cancelImage.setVisibility(View.GONE);

			loadingImage.clearAnimation();

			arrowImage.clearAnimation();
			if (flipped) {
				flipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(arrowDownAnimation);
				titleText.setText("下拉刷新");
			} else {
				titleText.setText("下拉刷新");
			}
			break;
		case STATE_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);

			loadingImage.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);

			loadingImage.clearAnimation();
			loadingImage.startAnimation(loadingAnimation);

			arrowImage.clearAnimation();

			titleText.setText("正在刷新...");

			timeText.setVisibility(View.VISIBLE);
			
			// The cancel icon shows only after setOnCancelListener has been called.
			if(cancelEnabled){
				cancelImage.setVisibility(View.VISIBLE);
			}else{
				cancelImage.setVisibility(View.GONE);
			}
			
			break;
		case STATE_RECOVER:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			loadingImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			loadingImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_common_droparrow);
			titleText.setText("下拉刷新");
			timeText.setVisibility(View.VISIBLE);

			cancelImage.setVisibility(View.GONE);
			break;
		}
	}

	private boolean canLoadMore() {
		// Without a listener, loading more is never allowed.
		return refreshListener != null ? refreshListener.canLoadMoreData()
				: false;
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void notifyLoadMore() {
		if (refreshListener != null) {
			refreshListener.onLoadMore();
			// Marked only when a listener actually received the request.
			loadingMore = true;
		}
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Registering a listener is what enables pulling; this class never turns it off again.
		this.refreshEnabled = true;
	}

	public void setOnCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
		this.cancelEnabled = true;
	}

	/**
	 * Until this is called, the state stays refreshing and every later pull is ignored.
	 */
	public void onRefreshComplete() {
		headerState = STATE_RECOVER;
		updateHeaderState();
	}

	/* 显示footer加载中的view */
	public void showFooterLoading() {
		footerView.setLoadingText(getResources().getString(
				R.string.loading_more_appinfos));
	}

	/* 显示footer */
	public void showFooter() {
		int top = footerView.getPaddingTop();
		int bottom = footerView.getPaddingBottom();
		// Padding 0 undoes the hiding offset, and scrolling by one pixel less than the footer
		// height brings it into view.
		footerView.setPadding(0, 0, 0, 0);
		scrollBy(0, footerHeight-1);
		footerView.invalidate();
	}

	public interface RefreshListener {
		public void onRefresh();

		public void onLoadMore();

		public boolean canLoadMoreData();
	}

	@Override
	public void onReachBottom() {
				// moreAvailable is cleared right away, so further bottom callbacks during the same
				// scroll send no second request.
				if (canLoadMore() && autoLoadEnabled && !loadingMore
						&& moreAvailable) {
					//执行加载更多操作
					showFooterLoading();
					showFooter();
					moreAvailable = false;
					notifyLoadMore();
				}
	}

	public interface CancelListener{
		public void onCancel();
	}
}
