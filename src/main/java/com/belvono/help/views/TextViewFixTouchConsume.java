/*
 * Lets a text view with clickable spans claim only the touches that land on a span, so other
 * touches fall through to its parents. ConsumingMovementMethod finds the span under a DOWN or UP
 * event, runs it on UP and sets the widget's clickConsumed flag. onTouchEvent resets that flag
 * before each event and, while consumeTouch is true, returns the flag instead of the normal
 * result. Only this movement method sets the flag, so it must be installed on the view for any
 * touch to be claimed.
 */
package com.belvono.help.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends EmoticonsTextView {

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public static class ConsumingMovementMethod extends LinkMovementMethod {
		static ConsumingMovementMethod sharedInstance;

		public static ConsumingMovementMethod getSharedInstance() {
			if (sharedInstance == null) {
				sharedInstance = new ConsumingMovementMethod();
			}
			return sharedInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();
			boolean consume = false;
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point to layout coordinates by removing padding and adding
				// scroll, then maps it to a character offset.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = buffer.getSpans(off, off,
						ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					}
					consume = true;
					if(widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume)widget).clickConsumed = true;
					}
				} else {
					// Without a span under the touch it still scrolls through Touch, but it is
					// reported as unconsumed.
					Touch.onTouchEvent(widget, buffer, event);
				}
			} else {
				consume = Touch.onTouchEvent(widget, buffer, event);
			}
			return consume;
		}
	}

	boolean clickConsumed;

	/**
	 * When false, onTouchEvent returns the ordinary TextView result instead of the span flag.
	 */
	boolean consumeTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		clickConsumed = false;
		boolean result = super.onTouchEvent(event);
		return consumeTouch ? clickConsumed : result;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}
}
