// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library, the app's modified copy): the
// refreshable view in a frame that also holds the empty view and, over its top and bottom edges, the
// start and end indicators (showing one leaves the refreshable view's size and scroll position as they
// are; a drag down from the start moves the refreshable view down with the finger until reset). A drag
// past an edge of the refreshable view, or pullFromStart()/pullFromEnd(), starts a refresh and calls the
// listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allows(Mode side) {
			return this == BOTH || this == side;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T refreshable;
	final FrameLayout wrapper;
	private final LoadingLayout header, footer;
	private final boolean built;
	private final int slop, threshold;
	private Mode mode = Mode.PULL_FROM_START, side = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private boolean scrollWhileRefreshing = true, dragging;
	private float downY;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private OnPullEventListener<T> pullListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshable = createRefreshableView(context, attrs);
		wrapper = new FrameLayout(context);
		wrapper.addView(refreshable, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		wrapper.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		wrapper.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		built = true;
	}

	/** Builds the inner view; it must not keep the id given in attrs. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Called while the start indicator is dragged, with the pulled content's scroll: minus the drag distance in pixels (0 on reset). */
	void onHeaderOffset(int offset) {
	}

	/** Children declared inside the layout element go into the refreshable view, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (built && refreshable instanceof ViewGroup) ((ViewGroup) refreshable).addView(child, index, params);
		else super.addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshable;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		listener = l;
		listener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		listener2 = l;
		listener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> l) {
		pullListener = l;
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence l) {
				if (includeStart) header.setPullLabel(l);
				if (includeEnd) footer.setPullLabel(l);
			}

			public void setRefreshingLabel(CharSequence l) {
				if (includeStart) header.setRefreshingLabel(l);
				if (includeEnd) footer.setRefreshingLabel(l);
			}

			public void setReleaseLabel(CharSequence l) {
				if (includeStart) header.setReleaseLabel(l);
				if (includeEnd) footer.setReleaseLabel(l);
			}

			public void setLastUpdatedLabel(CharSequence l) {
				if (includeStart) header.setLastUpdatedLabel(l);
				if (includeEnd) footer.setLastUpdatedLabel(l);
			}

			public void setLoadingDrawable(android.graphics.drawable.Drawable d) {
				if (includeStart) header.setLoadingDrawable(d);
				if (includeEnd) footer.setLoadingDrawable(d);
			}
		};
	}

	public boolean isHeaderShown() {
		return header.getVisibility() == VISIBLE;
	}

	public boolean isFooterShown() {
		return footer.getVisibility() == VISIBLE;
	}

	public boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	/** Refreshes from the start side (the end side when the mode is PULL_FROM_END) and calls the listener. */
	public void setRefreshing() {
		if (!isRefreshing()) refresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
	}

	/** A completed pull down at the top, as the gesture makes it; false when the mode or a running refresh forbids it. */
	public boolean pullFromStart() {
		return pull(Mode.PULL_FROM_START);
	}

	/** A completed pull up at the bottom ("load more"), as the gesture makes it; false when forbidden. */
	public boolean pullFromEnd() {
		return pull(Mode.PULL_FROM_END);
	}

	private boolean pull(Mode s) {
		if (isRefreshing() || !mode.allows(s)) return false;
		side = s;
		setState(State.PULL_TO_REFRESH);
		setState(State.RELEASE_TO_REFRESH);
		refresh(s);
		return true;
	}

	public void onRefreshComplete() {
		if (isRefreshing()) setState(State.RESET);
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollWhileRefreshing = enabled;
	}

	/** This stand-in draws no side arrow, so there is nothing to hide. */
	public void setShowIndicator(boolean show) {
	}

	private void refresh(Mode s) {
		side = s;
		setState(State.REFRESHING);
		if (listener != null) listener.onRefresh(this);
		else if (listener2 != null) {
			if (s == Mode.PULL_FROM_END) listener2.onPullUpToRefresh(this);
			else listener2.onPullDownToRefresh(this);
		}
	}

	private void setState(State s) {
		state = s;
		LoadingLayout shown = side == Mode.PULL_FROM_END ? footer : header;
		if (s == State.RESET) {
			pulled(0); // while the indicator still shows
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
			dragging = false;
		} else shown.show(s);
		if (pullListener != null) pullListener.onPullEvent(this, s, side);
	}

	/** Moves the refreshable view down by a pull of d pixels and reports its scroll. */
	private void pulled(int d) {
		refreshable.setTranslationY(d);
		onHeaderOffset(-d);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (isRefreshing()) return !scrollWhileRefreshing;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			dragging = false;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) startDrag(e);
		return dragging;
	}

	/** Starts a pull once the finger has moved past the touch slop away from a ready edge. */
	private void startDrag(MotionEvent e) {
		float dy = e.getY() - downY;
		Mode s = dy > slop ? Mode.PULL_FROM_START : dy < -slop ? Mode.PULL_FROM_END : null;
		if (!dragging && s != null && mode.allows(s) && (s == Mode.PULL_FROM_START ? isReadyForPullStart() : isReadyForPullEnd())) {
			dragging = true;
			side = s;
			setState(State.PULL_TO_REFRESH);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isRefreshing()) return !scrollWhileRefreshing;
		int d = (int) Math.abs(e.getY() - downY);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: // reached when no child took the touch (e.g. an empty list)
			downY = e.getY();
			return mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			startDrag(e);
			if (!dragging) break;
			State s = d > threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			if (s != state) setState(s);
			if (side == Mode.PULL_FROM_START) pulled(d);
			break;
		case MotionEvent.ACTION_UP:
			if (state == State.RELEASE_TO_REFRESH) refresh(side);
			else if (dragging) setState(State.RESET);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) setState(State.RESET);
			break;
		}
		return true;
	}
}
