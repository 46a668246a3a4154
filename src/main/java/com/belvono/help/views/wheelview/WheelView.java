/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter, with the selected row
 * (currentItem) centred between two lines and all rows shifted by a live drag offset. Touch moves
 * add to scrollOffset, and shiftWhole turns each full row height of offset into a change of
 * currentItem, so after each move the offset is under one row. On release the offset is rounded to
 * the nearest row, folded in and cleared. Scroll listeners are told when a drag begins and on
 * every release or cancel, taps included.
 */
package com.belvono.help.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvono.help.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows around the current item, which sits in the
 * middle between two lines. Dragging scrolls it; on release it settles on the nearest item and
 * tells the scrolling listeners. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

	private WheelViewAdapter adapter;
	/**
	 * Index of the centred row; setCurrentItem and shiftWhole only store values in 0..count-1.
	 */
	private int currentItem;
	/**
	 * Rows the measured height is sized for; drawing covers one extra row above and below.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float lastY;
	/**
	 * Pixels the rows are drawn shifted by during a drag, positive downward; release resets it to
	 * 0.
	 */
	private float scrollOffset;
	/**
	 * Set on the first move of a touch, so a down and up with no move counts as a tap.
	 */
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Only a redraw is needed: the measured height depends on text size and visibleItems, not
		// on the items.
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		this.visibleItems = count;
		// requestLayout, not just invalidate, since the row count sets the measured height.
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negatives too: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float itemHeight() {
		// E.g. at density 2 the text is 32 px, so rows are 70.4 px.
		return textPaint.getTextSize() * 2.2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// E.g. 5 rows of 70.4 px give 352 px plus padding; resolveSize lets the parent's spec cap
		// or override it.
		int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		// The lines half a row above and below the centre frame the selected row and are drawn
		// even with no items.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		// One row past the visible half on each side, so rows sliding in during a drag are already
		// drawn; e.g. 5 visible rows draw offsets -3..3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// A cyclic wheel shows the far end past either end; a non-cyclic one leaves those
				// rows blank.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Only the centred row at rest is black; during a drag every row is grey.
			textPaint.setColor(i == 0 && scrollOffset == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
			// vertically on y.
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
					y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Declining the down leaves the whole gesture to others, which also keeps the modulo in
		// shiftWhole from meeting a zero count.
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking the vertical drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				// Iterates a copy so a listener may add listeners during the call.
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			// A finger moving down gives a positive offset, which shiftWhole turns into earlier
			// items.
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			shiftWhole();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!scrolling) {
				// A tap above or below the middle row steps one item that way.
				float dy = event.getY() - getHeight() / 2f;
				// Taps within half a row of the centre change nothing; with 70.4 px rows a tap 100
				// px below the centre sets the offset to -70.4, one item forward.
				if (Math.abs(dy) > itemHeight() / 2) {
					scrollOffset = dy > 0 ? -itemHeight() : itemHeight();
				}
			}
			// Rounds to whole rows; e.g. an offset of 40 with 70.4 px rows rounds to 70.4, one
			// item back.
			scrollOffset = Math.round(scrollOffset / itemHeight()) * itemHeight();
			shiftWhole();
			// Any remainder left at a non-cyclic end is dropped so the wheel rests exactly on
			// currentItem.
			scrollOffset = 0;
			scrolling = false;
			invalidate();
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	/** Moves whole items of the offset into currentItem; a non-cyclic wheel stops at its ends. */
	private void shiftWhole() {
		float itemHeight = itemHeight();
		int count = itemsCount();
		// Loops so a fast drag can cover several items; each pass moves one item and takes one row
		// height off the offset.
		while (scrollOffset >= itemHeight || scrollOffset <= -itemHeight) {
			int step = scrollOffset > 0 ? -1 : 1;
			int next = currentItem + step;
			// At an end of a non-cyclic wheel the rest of the drag is dropped.
			if (!cyclic && (next < 0 || next >= count)) {
				scrollOffset = 0;
				return;
			}
			// The modulo matters only for a cyclic wheel, wrapping e.g. from 0 back to count - 1.
			currentItem = ((next % count) + count) % count;
			scrollOffset += step * itemHeight;
		}
		// Also cancels a partial pull past the first or last item, so the end row stays centred
		// instead of sliding off.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
	}
}
