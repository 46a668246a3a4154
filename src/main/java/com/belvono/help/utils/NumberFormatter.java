/*
 * Reads screen sizes from the context's display metrics and shortens large counts with 万.
 */
package com.belvono.help.utils;

import android.content.Context;

/**
 * Screen metrics and count text.
 */
public class NumberFormatter {

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looks up the system status_bar_height dimension and gives 0 when the system has none.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenWidth(Context context) {
		return getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Counts from 10000 up are shown in 万 with one decimal, e.g. 12345 -> "1.2万". */
	public static String formatCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Locale.US keeps the '.' decimal point. Rounding can reach ten, e.g. 99999 gives "10.0万".
		return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
	}

	public static String format(int count) {
		return formatCount(count);
	}
}
