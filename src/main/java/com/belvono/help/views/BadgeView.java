/*
 * Unread count badge that styles itself as a red pill in its constructor and, in this setText
 * override, turns any text made only of three or more digits into "99+".
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread count badge: white text on a red pill; counts above 99 read "99+".
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// A radius far larger than any badge height fully rounds both short ends, which gives the
		// pill shape.
		background.setCornerRadius(100);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// matches needs the whole text to be digits, so "100" becomes "99+", while "99" and "1a00"
		// stay as given.
		if (text != null && text.toString().matches("\\d{3,}")) {
			text = "99+";
		}
		super.setText(text, type);
	}
}
