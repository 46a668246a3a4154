/*
 * Checks an 18-character ID number in three steps: its form, the birth date at characters 7 to 14,
 * and a weighted check character.
 */
package com.belvono.help.utils;

/**
 * 身份证号校验 (GB 11643-1999): 18 characters, a real birth date, and the check character computed
 * from the first 17 digits.
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String card = idCard.trim().toUpperCase();
		// Seventeen digits then a digit or X; toUpperCase above lets a lowercase x pass.
		if (!card.matches("\\d{17}[0-9X]")) {
			return false;
		}
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 20230230 instead of rolling them over.
		format.setLenient(false);
		try {
			if (format.parse(card.substring(6, 14)).getTime() > System.currentTimeMillis()) {
				return false;
			}
		} catch (java.text.ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHTS[i];
		}
		// For example, a weighted sum of 167 gives 167 % 11 = 2, so the last character must be
		// 'X'.
		return CHECK_CODES[sum % 11] == card.charAt(17);
	}
}
