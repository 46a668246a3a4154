/*
 * Text view that runs any non-empty text given to setText through s.parseExpression. Null or empty
 * text goes straight to HandyTextView, which turns null into an empty string.
 */
package com.belvono.help.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belvono.help.utils.s;

/**
 * 显示表情的TextView
 */
public class EmoticonsTextView extends HandyTextView {

	private Context context = null;

	public EmoticonsTextView(Context context) {
		super(context);
		this.context = context;
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The one-argument setText overloads also arrive here, since TextView routes them to this
		// method.
		if (!TextUtils.isEmpty(text)) {
			super.setText(s.parseExpression(getContext(), text), type);
		} else {
			super.setText(text, type);
		}
	}
}
