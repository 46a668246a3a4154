// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service; calls do nothing and
// setAlias reports success (code 0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setLatestNotificationNumber(Context context, int max) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static void clearAllNotifications(Context context) {
	}
}
