/*
 * Converts money amounts between cents and yuan with BigDecimal. Cents are divided by 100 and
 * rounded half-up to two decimals. Yuan floats are multiplied by 100 and truncated to an int.
 */
package com.belvono.help.utils;

import java.math.BigDecimal;

/**
 * 金额工具
 * 
 */
public class CurrencyUtils {
	/**
	 * 分转成元表四舍五入，并且保留两位小数
	 * 
	 * @param cents 被除数
	 * @return 元
	 */
	public static String centsToYuan(int cents) {
		BigDecimal bigDecimalResult = new BigDecimal(Integer.toString(cents));
		// Example: 1005 → "10.05" and 100 → "1.00", since the scale is fixed at 2. Half-up rounds
		// away from zero, so 5.5 → "0.06".
		bigDecimalResult = bigDecimalResult.divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_HALF_UP);
		return bigDecimalResult.toString();
	}

	/**
	 * 把分的金钱字符串转换为元的金钱字符串
	 * 
	 * @param centsStr 被除数
	 * @return 元
	 */
	public static String centsStringToYuan(String centsStr) {
		BigDecimal bigDecimalResult = new BigDecimal(centsStr);
		bigDecimalResult = bigDecimalResult.divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_HALF_UP);
		return bigDecimalResult.toString();
	}

	/**
	 * 元转成分
	 * 
	 * @param yuan 元
	 * @return 分
	 */
	public static String yuanToCentsString(float yuan) {
		// Float.toString gives the short decimal form (1.1f → "1.1"), so the product is 110 and
		// not a binary expansion. intValue then drops any fraction, so 0.015f → 1 cent.
		BigDecimal yuanBigDecimal = new BigDecimal(Float.toString(yuan));
		BigDecimal centBigDecimal = yuanBigDecimal.multiply(new BigDecimal("100"));

		return String.valueOf(centBigDecimal.intValue());
	}

	/**
	 * 元转成分
	 * 
	 * @param yuan 元
	 * @return 分
	 */
	public static int yuanToCents(float yuan) {
		BigDecimal bigDecimalYuan = new BigDecimal(Float.toString(yuan));
		BigDecimal bigDecimalResult = bigDecimalYuan.multiply(new BigDecimal("100.00"));
		return bigDecimalResult.intValue();
	}
}
