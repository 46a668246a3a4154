// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {
	private static volatile boolean enabled;

	public static void enableLog() {
		enabled = true;
	}

	public static void logD(String msg) {
		if (enabled) Log.d("OSS", msg);
	}
}
