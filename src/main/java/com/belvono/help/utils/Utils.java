/*
 * Keeps the older helper names the callers use; each one forwards its arguments unchanged to
 * CommonUtils, and only calculateDatePoor also converts the result.
 */
package com.belvono.help.utils;

import android.app.Activity;

/**
 * Older helper names used by the profile and bank-card screens; the work is done by CommonUtils.
 */
public class Utils {

	/**
	 * Copied from CommonUtils when the class is first loaded.
	 */
	public static final String DATE_FORMAT = CommonUtils.datePattern;

	public static void hideKeyboard(Activity activity) {
		CommonUtils.hideKeyboard(activity);
	}

	/**
	 * Forwards to CommonUtils.isWidthAtLeast, with the same argument order.
	 */
	public static boolean checkTextLength(int length, String text) {
		return CommonUtils.isWidthAtLeast(length, text);
	}

	public static boolean isCheckText(String text) {
		return CommonUtils.containsSpecialChar(text);
	}

	public static int GetStringLenght(String text) {
		return CommonUtils.getDisplayWidth(text);
	}

	public static String expressionFilter(String text) {
		return CommonUtils.removeEmoji(text);
	}

	public static long convert2long(String date, String pattern) {
		return CommonUtils.parseTimeMillis(date, pattern);
	}

	public static int calculateDatePoor(String birthday) {
		// Integer.parseInt throws NumberFormatException when yearsSince returns text that isn't a
		// plain integer.
		return Integer.parseInt(CommonUtils.yearsSince(birthday));
	}

	public static boolean isMobileNO(String phone) {
		return CommonUtils.isMobileNumber(phone);
	}

	public static boolean isNumeric(String text) {
		return CommonUtils.isDigitsOnly(text);
	}
}
