// Stand-in for the Umeng share SDK (com.umeng.socialize): platform keys; nothing uses them here.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String appId, String secret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}

	public static void setSinaWeibo(String appKey, String secret) {
	}
}
