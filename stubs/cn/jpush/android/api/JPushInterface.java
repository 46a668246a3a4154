// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service. setAlias keeps the alias in
// the SDK's own preferences ("cn.jpush.android", key "alias") and reports success (code 0);
// clearAllNotifications removes the app's notifications from the tray.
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
		context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static void clearAllNotifications(Context context) {
		((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
