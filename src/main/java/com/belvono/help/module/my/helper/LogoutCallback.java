/*
 * Abstract HTTP callback for the device-unbinding logout request, plus a static routine that tears
 * down the local session. bindDevice sends a LogoutRequest with this object as its callback, and
 * both success and failure end in onFinish, which subclasses may override. logout clears the IM
 * sender, reads the red-packet key while the user is still set, then ends the session, clears
 * notifications and preferences, and resets the IM state. Database closing and socket
 * disconnecting run on a separate thread.
 */
package com.belvono.help.module.my.helper;

import android.os.Looper;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.User;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.LogoutRequest;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.push.PushHelper;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class LogoutCallback implements HttpCallback {
	/**
	 * Only the device id is set on the User sent with the request.
	 */
	public void bindDevice(String deviceId, String phoneNumber) {
		User user = new User();
		user.setDeviceUid(deviceId);
		LogoutRequest request = new LogoutRequest(this, user);
		request.send(request.method);
	}

	@Override
	public void onStart3() {
	}

	@Override
	public void onLoading(long last, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> stringResponseInfo) {
		// Both outcomes go through onFinish, giving subclasses a single completion hook.
		onFinish();
	}

	@Override
	public void onFailure(HttpException e, String s) {
		onFinish();
	}

	public void onFinish() {
	}

	public static void logout() {
		clearImData();
		// Taken before LoginManager.logout() clears the current user.
		String redPacketKey = "IM_RED_PAKECT_LIST" + LoginManager.getInstance().getCurrentUser().getId();
		LoginManager.getInstance().logout();
		PushHelper.clearNotifications(JHDApp.getAppContext());
		PreferenceHelper.putValue(JHDApp.getAppContext(), "login_user_id", -1L);
		AppSettings.setLoginSuccess(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.logInfo("Logout-----Thread----start");
				NotifyMessageDB.getInstance().clear();
				// Looper.loop blocks until this thread's looper quits, so the log line after it
				// runs only then.
				Looper.prepare();
				DatabaseHelper.destroyInstance();
				SocketManager.getInstance().disconnect();
				Looper.loop();

				LogUtils.logInfo("Logout------SocketService.getInstance().disconnect();");
			}
		}).start();

		// Runs on the calling thread and is not ordered against the disconnect on the thread
		// above.
		SocketManager.getInstance().stopService(JHDApp.getAppContext());

		// 清除红包信息
		String imRedPocketJson = (String) PreferenceHelper.getValue(JHDApp.getAppContext(), redPacketKey, null);
		// The stored value is reset to empty only when one exists and is non-empty.
		if (imRedPocketJson != null && imRedPocketJson.length() > 0) {
			PreferenceHelper.putValue(JHDApp.getAppContext(), redPacketKey, "");
		}
		PreferenceHelper.clearImValues(JHDApp.getAppContext());
		LoginManager.setImSuccess(false);
		ImService.getInstance().logout();
	}

	public static void clearImData() {
		MessageSender.clearInstance();
	}
}
