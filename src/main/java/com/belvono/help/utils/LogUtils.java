package com.belvono.help.utils;

import android.util.Log;

import com.belvono.help.config.Constants;

/**
 * 输出Log
 * 
 */
public class LogUtils {

	/**
	 * DEBUG log
	 * 
	 * @param obj 内容
	 */
	public static void logDebug(Object obj) {
		// Every level is silent unless Constants.debugEnabled is set. A null argument is logged as
		// the text "null".
		if (Constants.debugEnabled) {
			Log.d("JHD", obj == null ? "null" : obj.toString());
		}
	}

	public static void logVerbose(Object obj) {
		if (Constants.debugEnabled) {
			Log.v("ZHANGSAN", obj == null ? "null" : obj.toString());
		}
	}

	/**
	 * INFO log
	 * 
	 * @param obj 内容
	 */
	public static void logInfo(Object obj) {
		if (Constants.debugEnabled) {
			Log.i("MyJHD", obj == null ? "null" : obj.toString());
		}
	}

	/**
	 * ERROR log
	 * 
	 * @param obj 内容
	 */
	public static void logError(Object obj) {
		if (Constants.debugEnabled) {
			Log.e("MyJHD", obj == null ? "null" : obj.toString());
		}
	}

	/**
	 * No logging
	 * 
	 * @param obj 内容
	 */
	public static void logStub(Object obj) {
		// Do nothing.
	}

	public static void i(Object obj) {
		logInfo(obj);
	}

	public static void e(Object obj) {
		logError(obj);
	}

	public static void log(Object obj) {
		logDebug(obj);
	}

	public static void logException(Throwable e) {
		logError(android.util.Log.getStackTraceString(e));
	}

}
