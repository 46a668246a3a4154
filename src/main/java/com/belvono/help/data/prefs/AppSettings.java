/*
 * Exposes typed getters and setters for single app settings (login flag, request sequence, article
 * id, device uid, last account, server time offset), each under a fixed key in PreferenceHelper's
 * info_config file. The default passed to getValue picks the type that is read, so each getter's
 * default literal must match the type its setter writes.
 */
package com.belvono.help.data.prefs;

import com.belvono.help.JHDApp;

/**
 * 用户配置项管理器。
 * 
 */
public class AppSettings {

	/**
	 * 保存登录成功标时的标示位
	 * 
	 * @param on
	 */
	public static void setLoginSuccess(boolean on) {
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"LOGIN_SUCCESS_STATUS_1", on);
	}

	/**
	 * 获取登录成功标时的标示位
	 * 
	 */
	public static boolean isLoginSuccess() {
		// The false default routes getValue to getBoolean, and the cast then unboxes the returned
		// Boolean.
		return (boolean) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"LOGIN_SUCCESS_STATUS_1", false);
	}

	/**
	 * 获取客户端发起请求的序号信息。
	 */
	public static int getHttpRequestSeq() {
		return (int) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"HTTP_REQUEST_SEQ_STATUS", 0);
	}

	/**
	 * 增加发起请求序号。
	 */
	public static void incrementHttpRequestSeq() {
		// Read, add one, write back: a stored 4 becomes 5. Past Integer.MAX_VALUE the int wraps to
		// Integer.MIN_VALUE.
		int httpSeq = getHttpRequestSeq() + 1;
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"HTTP_REQUEST_SEQ_STATUS", httpSeq);
	}

	/**
	 * 保存发布资料id
	 */
	public static void setReleaseArticleId(String articleId) {
		// articleId must be non-null, because putValue calls getClass on the value.
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"RELEASE_ARTICLE_ID", articleId);
	}

	/**
	 * 获取 发布资料id
	 */
	public static String getReleaseArticleId() {
		// A null default makes getValue use getString, so an unset key returns null.
		return (String) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"RELEASE_ARTICLE_ID", null);
	}

	/**
	 * 设置device_uid
	 * 
	 * @param deviceUid
	 */
	public static void setDeviceUid(String deviceUid) {
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"DEVICE_UID", deviceUid);
	}

	/**
	 * 获取device_uid
	 * 
	 */
	public static String getDeviceUid() {
		return (String) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"DEVICE_UID", null);
	}

	/**
	 * 保存设备UID对应的最后一次登录账号
	 * @param deviceUid
	 */
	public static void setLastAccountForDeviceUid(String deviceUid){
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"LAST_ACCOUNT_FOR_DEVICE_UID", deviceUid);
	}

	/**
	 * 获取设备UID对应的最后一次登录账号
	 */
	public static String getLastAccountForDeviceUid(){
		return (String) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"LAST_ACCOUNT_FOR_DEVICE_UID", null);
	}

	/**
	 * 保存时间差
	 * @param timestampDiff
	 */
	public static void setSystemTimestampDiff(long timestampDiff){
		PreferenceHelper.putValue(JHDApp.getAppContext(),
				"SYSTEM_TIMESTAMP_DIFF", timestampDiff);
	}
	/**
	 * 获取时间差
     */
	public static long getSystemTimestampDiff(){
		// The 0l literal boxes to Long, which selects getLong. An int default would read through
		// getInt and fail against the stored long.
		long timestamp = (long) PreferenceHelper.getValue(JHDApp.getAppContext(),
				"SYSTEM_TIMESTAMP_DIFF", 0l);
		return timestamp;
	}
}
