package com.belvono.help.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间显示: ms timestamps as short text for lists and chat.
 */
public class TimeUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 列表时间: 刚刚 / N分钟前 / N小时前 (within a day), MM-dd this year, else yyyy-MM-dd.
	 * Non-positive times are unknown and give "".
	 */
	public static String formatTime(long time) {
		if (time <= 0) {
			return "";
		}
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < 24 * HOUR) {
			return diff / HOUR + "小时前";
		}
		return formatDate(time, isSameYear(time) ? "MM-dd" : CommonUtils.datePattern);
	}

	/**
	 * 聊天时间: HH:mm today, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm.
	 */
	public static String formatChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return formatDate(time, CommonUtils.dateMinutePattern);
		} else if (days == 0) {
			return formatDate(time, CommonUtils.timePattern);
		} else if (days == 1) {
			return "昨天 " + formatDate(time, CommonUtils.timePattern);
		}
		return formatDate(time, "MM-dd HH:mm");
	}

	/** Current time as an HTTP Date header value (RFC 1123, GMT). */
	public static String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	private static boolean isSameYear(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}
