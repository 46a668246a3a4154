/*
 * Static helpers for an Android app: remaining-time and tenure text, month lengths, display-width
 * and regex input checks, byte and hex conversion, keyboard and package queries, APK install and
 * relaunch, and server clock sync. Most methods are stateless. The shared state is the installing
 * flag and installFile, which installApk sets, and referenceTime, which remainingTimeText reads.
 * launchMainActivity gets its target class from getLaunchActivityClass, which calls
 * getTopActivityClassName, which compares tasks against getAppPackageName. syncServerTime runs
 * asynchronously and stores the server-minus-device offset in both AppSettings and JHDApp.
 */
package com.belvono.help.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.module.welcome.SplashActivity;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类
 *
 */
public class CommonUtils {
	// 正在安装
	public static boolean installing = false;
	// 安装包
	public static File installFile;

	/**
	 * Pattern strings for SimpleDateFormat; they are not final, so static initializers that read
	 * them must come after them.
	 */
	public static String datePattern = "yyyy-MM-dd";
	public static String yearPattern = "yyyy";
	public static String monthPattern = "MM";
	public static String dayPattern = "dd";
	public static String timePattern = "HH:mm";
	public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Composed at class load as "yyyy-MM-dd HH:mm".
	 */
	public static String dateMinutePattern = datePattern + " " + timePattern;
	public static String compactDateTimePattern = "yyyyMMddHHmmss";

	/**
	 * Parsed at class load, after datePattern is set, because static fields initialize in textual
	 * order; if parsing failed, parseTimeMillis would make this 0.
	 */
	private static final long referenceTime = parseTimeMillis("2015-09-15", datePattern); // 基准时间
	private static final Pattern digitPattern = Pattern.compile("\\d+");

	/**
	 * 返回一个格式化后的时间字符串
	 *
	 * @param time
	 *            格式化的时间
	 */
	public static String remainingTimeText(long time, boolean isSelected) {
		// Stays empty whenever no bucket below applies, for example when less than one minute
		// remains, since over_min is then 0.
		String formatTime = "";

		SimpleDateFormat sdf =  new SimpleDateFormat("MM-dd HH:mm");
		long now = System.currentTimeMillis(); // 当前时间

		// When the device clock reads earlier than the reference date, both branches return the
		// empty text.
		if (now < referenceTime) {
			if (time < referenceTime) {
				return formatTime;
			} else {
				Date date = new Date(time);
				sdf = new SimpleDateFormat(dateMinutePattern);
				return formatTime;
			}
		}

		// A deadline that is now or already past is shown as one minute remaining, not as expired.
		if (time <= now) {
			return String.format("剩余" + (isSelected ? "<font color='#ffbe00'>%s</font>" :  "%s") + "分钟", 1);
		}

		// From here on, time holds the remaining milliseconds, not an absolute instant.
		time = time - now;

		Date timeDate = new Date(time);
		Date nowDate = new Date(now);

		// Integer division floors each unit; for example 90,000,000 ms gives over_day 1, over_hour
		// 25 and over_min 1500.
		int over_day = (int) (time / (24 * 60 * 60 * 1000));

		int over_hour = (int) (time / (60 * 60 * 1000));

		int over_min = (int) (time / (60 * 1000));

		// When selected, the number is wrapped in a font tag so the text can be rendered as HTML
		// with a highlight colour.
		String temp = isSelected ? "<font color='#ffbe00'>%s</font>" : "%s";

		// Months are counted as 30-day blocks and capped at 12; for example 400 days gives 13
		// blocks, which is shown as 12.
		if(over_day / 30 >= 1){
			temp = "剩余" + temp + "个月";
			formatTime = over_day / 30 >= 12 ? String.format(temp, 12) : String.format(temp, over_day / 30);
		}else{

			if(over_day >= 1){
				// 不足一天按一天计算后是否满一个月
				if(((over_hour % 24 > 0) ? over_day + 1 : over_day) == 30){
					temp = "剩余" + temp + "个月";
					formatTime = String.format(temp, 1);
				}else{
					temp = "剩余" + temp + "天";
					formatTime = String.format(temp, over_day);
				}
			}else if(over_hour >= 1){

				// 不足一小时按一小时计算后是否满一天
				if(((over_min % 60 > 0) ? over_hour + 1 : over_hour) == 24){
					temp = "剩余" + temp + "天";
					formatTime = String.format(temp, 1);
				}else{
					temp = "剩余" + temp + "小时";
					formatTime = String.format(temp, over_hour);
				}

			}else if(over_min > 0 && over_min < 60){
				temp = "剩余" + temp + "分钟";
				formatTime = String.format(temp, over_min);
			}
		}

		return formatTime;
	}

	public static String yearsSince(String date) {
		try {
			if (TextUtils.isEmpty(date)) {
				return "0";
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date beginTime = sdf.parse(date);
			// Today is formatted and parsed back so both dates sit at midnight and only whole days
			// are compared.
			Date endTime = sdf.parse(sdf.format(new Date()));
			if (beginTime.getTime() > endTime.getTime()) {
				return "0";
			}
			// The day count includes both ends; for example a start 730 days before today gives
			// 731, and 731/365 ≈ 2.003, so the result is 2.
			long length = (endTime.getTime() - beginTime.getTime()) / (1000 * 60 * 60 * 24) + 1;
			float year = (float) length / 365;
			DecimalFormat f = new DecimalFormat("0.00");
			String strYear = f.format(year);
			if (TextUtils.isEmpty(strYear)) {
				return "0";
			} else {
				// The two-decimal rounding happens before truncation, so an inclusive count of 364
				// days gives 0.997, then "1.00", then 1.
				return String.valueOf(new Double(strYear).intValue());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}

	}

	/**
	 * 某年某月的天数
	 *
	 * @param year
	 * @param month
	 */
	public static int daysInMonth(int year, int month) {
		final int Feb;
		// Leap years are decided only by divisibility by 4, which is what sets February's length
		// below.
		boolean leap = (year % 4 == 0);

		switch (leap ? 1 : 0) {
		case 1:
			Feb = 29;
			break;

		default:
			Feb = 28;
			break;
		}

		int day;

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = Feb;
			break;
		// Any other value, including out-of-range months such as 0 or 13, gets 30 days.
		default:
			day = 30;
			break;
		}

		return day;
	}

	/**
	 * 检测网络状态
	 *
	 * @param context
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mngr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is reported as
		// unavailable.
		if (ni != null) {
			return ni.isAvailable() || ni.isConnectedOrConnecting();
		}
		return false;
	}

	// 将字符串类型的时间转为long类型的毫秒模式
	public static long parseTimeMillis(String serverTime, String pattern) {
		try {
			// Parses in the device's default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
			return simpleDateFormat.parse(serverTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure returns 0, so callers cannot tell it apart from the epoch itself.
		return 0;
	}

	/**
	 * 判断字符串所占的宽度是否大于指定的宽度
	 *
	 * @param length
	 *            限制宽度
	 * @param text
	 */
	public static boolean isWidthAtLeast(int length, String text) {
		// Characters in the blocks isChineseChar accepts count 2 and all others count 1; for
		// example "ab中" weighs 4, so a limit of 4 gives true.
		char[] c = text.toCharArray();
		int wellformedLength = 0;
		for (int i = 0; i < text.length(); i++) {
			if (isChineseChar(c[i])) {
				wellformedLength = wellformedLength + 2;
			} else {
				wellformedLength = wellformedLength + 1;
			}
		}

		return (wellformedLength >= length);
	}

	/**
	 * 判断是否包含特殊字符
	 *
	 * @param s
	 */
	public static boolean containsSpecialChar(String s) {
		boolean flag = false;
		// The class covers ASCII punctuation, full-width Chinese punctuation and the space
		// character.
		String regEx = "[-`~!@#$%^&*()+=|‖{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		// Each character is tested on its own, and the loop stops at the first match; an empty
		// string gives false.
		for (int i = 0; i < s.length(); i++) {
			Matcher m = p.matcher(s.subSequence(i, i + 1));
			if (m.matches()) {
				flag = m.matches();
				break;
			}
		}
		return flag;

	}

	/**
	 * 删除非法字符串
	 *
	 * @param paramString
	 *            参数
	 */
	public static String removeNonAlphanumeric(String paramString) {
		// Only ASCII letters and digits survive; for example "a-b 1" becomes "ab1".
		return Pattern.compile("[^a-zA-Z0-9]").matcher(paramString).replaceAll("").trim();
	}

	/**
	 * 移除emoji表情符号
	 *
	 * @param input
	 */
	public static String removeEmoji(String input) {
		// The first two ranges match surrogate pairs whose high surrogate is D83C or D83D; the
		// third matches BMP symbols from U+2600 to U+27FF.
		String pat = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
		Pattern emoji = Pattern.compile(pat);
		Matcher emojiMatcher = emoji.matcher(input);
		// The find check only skips replaceAll when nothing matches; the returned text is the same
		// either way.
		if (emojiMatcher.find()) {
			input = emojiMatcher.replaceAll("");
			return input;
		}
		return input;
	}

	/**
	 * 校验手机号格式是否正确
	 *
	 * @param phoneNumber
	 */
	public static boolean isMobileNumber(String phoneNumber) {
		// Requires exactly 11 digits: 1, then 3 to 8, then any nine digits; a number starting with
		// 19 fails.
		String regExp = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneNumber);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否包含有效的url地址
	 *
	 * @param input
	 *            输入
	 * @return 如果是有效的url地址则返回true,否则false
	 */
	public static boolean containsUrl(String input) {
		Pattern pattern = Pattern
				.compile("[a-zA-z]+://[^\\s]*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(input);
		return matcher.find();
	}

	/**
	 * Gives the same answer as containsUrl, so the whole string does not have to be a URL.
	 */
	public static boolean isValidUrl(String input) {
		return containsUrl(input);
	}

	/**
	 * 是否全部为物理空格符，包括空格符、缩进符、回车符、换行符
	 *
	 * @param input
	 *            输入
	 * @return 都是true,否则false
	 */
	public static boolean isBlank(String input) {
		// An empty string returns true; only space, tab, CR and LF count as blank.
		int strLen = input.length();
		for (int i = 0; i < strLen; i++) {
			if ((input.charAt(i) != ' ') && (input.charAt(i) != '\t') && (input.charAt(i) != '\r') && (input.charAt(i) != '\n')) {
				return false;
			}
		}
		return true;
	}

	// The input is only digit.
	public static boolean isDigitsOnly(String input) {
		// The * quantifier lets an empty string match, so "" returns true.
		return Pattern.compile("[0-9]*").matcher(input).matches();
	}

	/**
	 * 获取字符的显示宽度
	 *
	 * @param s
	 */
	public static int getDisplayWidth(String s) {
		// Uses the same 2-or-1 weighting as isWidthAtLeast, and null gives 0.
		if (s == null) {
			return 0;
		}
		char[] c = s.toCharArray();
		int wellformedLength = 0;
		for (int i = 0, len = s.length(); i < len; i++) {
			if (isChineseChar(c[i])) {
				wellformedLength += 2;
			} else {
				wellformedLength += 1;
			}
		}
		return wellformedLength;
	}

	/**
	 * 根据文本的显示宽度截取文本
	 *
	 * @param s
	 * @param width
	 */
	public static String truncateToWidth(String s, int width) {
		if (s == null) {
			return null;
		}
		int count = 0;
		boolean match = false;
		int i = 0;
		// The loop stops at the character that first pushes the weighted count past width, leaving
		// i at its index.
		for (int len = s.length(); i < len; i++) {
			if (isChineseChar(s.charAt(i))) {
				count += 2;
			} else {
				count += 1;
			}
			if (count > width) {
				match = true;
				break;
			}
		}

		// The cut ends before i - 1, so it removes that character and the one before it; for
		// example "abcd" with width 2 stops at i = 2 and returns "a". If the width is never
		// exceeded, the input is returned unchanged.
		if (i > 0 && match) {
			s = s.substring(0, i - 1);
		}

		return s;
	}

	public static boolean isChineseChar(char paramChar) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(paramChar);
		// General punctuation and halfwidth/fullwidth forms also count, so a full-width comma
		// weighs 2 in the width methods.
		if ((block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (block == Character.UnicodeBlock.GENERAL_PUNCTUATION) || (block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	public static void installApk(Context mcontext, File apkFile) {
		LogUtils.logDebug("安装包 ---> " + apkFile);
		// The log line above runs before this null check, so a null file is still logged.
		if (mcontext == null || apkFile == null) return;
		// The flag and file are set before the installer opens, so other code can see a pending
		// install; nothing in this method clears them.
		installing = true;
		installFile = apkFile;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(intent);
	}

	/**
	 * 获取版本名称
	 *
	 */
	public static String getAppVersionName() {
		PackageManager pm = JHDApp.getInstance().getPackageManager();
		String versionName = null;
		try {
			// versionName stays null if the package lookup fails.
			versionName = pm.getPackageInfo(JHDApp.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取渠道名称
	 *
	 */
	public static String getChannelName() {
		String channel = "";
		try {
			PackageManager pm = JHDApp.getInstance().getPackageManager();
			if (pm != null) {
				ApplicationInfo appInfo = pm.getApplicationInfo(JHDApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					// Concatenating with "" turns a missing meta-data value into the text "null".
					channel += appInfo.metaData.get("UMENG_CHANNEL");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static byte[] longToBytes(long x) {
		// Big-endian order; for example 1 becomes seven zero bytes followed by 0x01.
		return new byte[] { (byte) (x >> 56), (byte) (x >> 48), (byte) (x >> 40), (byte) (x >> 32), (byte) (x >> 24), (byte) (x >> 16), (byte) (x >> 8), (byte) (x & 0xFF) };
	}

	public static byte[] intToBytes(int value) {
		// Big-endian, four bytes; the masks keep only the low eight bits of each shifted value.
		return new byte[] { (byte)((value >> 24) & 0xff), (byte)((value >> 16) & 0xff), (byte)((value >> 8) & 0xff), (byte)(value & 0xff) };
	}

	public static String bytesToHex(byte[] paramArrayOfByte) {
		StringBuilder localStringBuilder = new StringBuilder("");
		// Null or empty input returns null, not an empty string.
		if ((paramArrayOfByte == null) || (paramArrayOfByte.length <= 0)) {
			return null;
		}
		for (int i = 0; i < paramArrayOfByte.length; i++) {
			// Masking with 0xFF stops sign extension; byte -1 becomes "ff", and 0x0A becomes "a",
			// which is padded to "0A" below.
			String str = Integer.toHexString(paramArrayOfByte[i] & 0xFF);
			if (str.length() < 2)
				localStringBuilder.append(0);
			localStringBuilder.append(str);
		}
		return localStringBuilder.toString().toUpperCase();
	}

	/**
	 * 隐藏键盘
	 *
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		// Hiding needs a focused view with a window token; without one, nothing is done.
		if (activity == null || activity.getCurrentFocus() == null || activity.getCurrentFocus().getWindowToken() == null)
			return;
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示键盘
	 *
	 * @param view
	 */
	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 用packagemanager检查某package是否安装,包名:packageName
	 *
	 * @param context
	 * @param packageName
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm;
		boolean installed = false;
		// A non-empty name only passes this guard; the lookup below decides the final value, and
		// an empty name returns false.
		if (!TextUtils.isEmpty(packageName))
			installed = true;
		else
			return installed;
		try {
			pm = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also lets the lookup find packages that were removed but
			// kept their data.
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			// Package not found
			installed = false;
		}
		return installed;
	}

	/**
	 * 功能描述：根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 *
	 * @param context
	 *            上下文
	 * @param dpValue
	 *            数值
	 */
	public static int dpToPx(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example 3 dp at density 1.5 is 4.5 + 0.5,
		// which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Class getLaunchActivityClass(Context context) {
		String className = getTopActivityClassName(context);
		// Falls back to SplashActivity when no task's top activity belongs to this app.
		if (TextUtils.isEmpty(className)) {
			className = SplashActivity.class.getName();
		}
		Class targerClass = null;
		try {
			// If the class cannot be loaded, null is returned and passed on to the Intent in
			// launchMainActivity.
			targerClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return targerClass;
	}

	/**
	 * 启动应用程序主界面
	 *
	 * @param context
	 *
	 */
	public static void launchMainActivity(Context context) {
		Intent startAppIntent = new Intent(context, getLaunchActivityClass(context));
		startAppIntent.setAction(Intent.ACTION_MAIN);
		startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// RESET_TASK_IF_NEEDED with NEW_TASK brings an existing task forward instead of stacking a
		// new one.
		startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(startAppIntent);
	}

	/**
	 * 获取栈顶Activity类名
	 *
	 */
	public static String getTopActivityClassName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		// Scans up to 100 running tasks and takes the first one whose top activity belongs to this
		// package; if none does, the result is null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
		// 获得当前任务栈
		for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
			String packageName = runningTaskInfo.topActivity.getPackageName();
			if (packageName.equals(getAppPackageName(context))) {
				topActivityClassName = runningTaskInfo.topActivity.getClassName();
				break;
			}
		}
		return topActivityClassName;
	}

	/**
	 * 获取应用程序包名
	 *
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 始终返回true
	 *
	 * @param context
	 */
	public static boolean isEnabled(Context context) {
		return true;
	}

	/**
	 * 同步服务器时间
	 *
	 */
	public static void syncServerTime() {
		// The request is tagged with its URL string and handled on the callback's thread.
		HttpClient2.enqueue(new Request.Builder().url(Constants.url("http://api.app.example/timestamp")).get().tag("http://api.app.example/timestamp").build(),
				new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				LogUtils.logException(e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response != null && response.isSuccessful()) { // 网络请求成功状态
					// The body is read only once below, because string() consumes it.
					if (response.body().toString() != null) {
						// 请求成功，解析返回数据
						String re = response.body().string();
						LogUtils.logDebug("timestamp:   " + re);
						try {
							// 获取服务器返回的时间戳，与当前应用程序时间的差异
							Result_Http_Entity result_Timestamp = GsonUtils.fromJson3(re, Result_Http_Entity.class);
							if ("200".equals(result_Timestamp.code)) { // 后台消息加重判断
								String timestamp = (String) result_Timestamp.data;
								if (!TextUtils.isEmpty(timestamp)) {
									long systemCurrTime = Long.parseLong(timestamp);
									long appCurrentTime = System.currentTimeMillis();
									// A positive difference means the device clock is behind; for
									// example server 1,000,500 and device 1,000,000 gives 500.
									long timeDiff = systemCurrTime - appCurrentTime;
									LogUtils.logDebug("系统时间: " + systemCurrTime + " 应用时间: " + appCurrentTime + " 差异时间: " + timeDiff);
									// The offset is both stored in settings and applied in memory,
									// so it takes effect now and after a restart.
									AppSettings.setSystemTimestampDiff(timeDiff);
									JHDApp.setTimeOffset(timeDiff);
								}
							}
						} catch (Exception e) {
							// Parse errors, such as non-numeric data or a data field that is not a
							// String, are logged, and the existing offset stays as it was.
							e.printStackTrace();
						} finally {
							// 关闭请求成功后的ResponseBody连接
							if (response != null && response.body() != null)
								response.body().close();
						}
					}
				}
			}
		});
	}
}
