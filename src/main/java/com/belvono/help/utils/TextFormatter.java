package com.belvono.help.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Expression keys for the emoji panels (pages of 20) and message text with expressions shown as
 * pictures (see {@link s}).
 */
public class TextFormatter {

	public static final String[] emoticons = s.KEYS;

	public static final String[] expressions = s.KEYS;

	public static SpannableString format(Context context, CharSequence text) {
		return s.parseExpression(context, text);
	}

	public static Spannable formatText(Context context, String text) {
		return format(context, text);
	}

	public static Spannable toSpannable(Context context, String text) {
		return format(context, text);
	}
}
