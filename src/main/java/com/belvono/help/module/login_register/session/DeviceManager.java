/*
 * Lazily created singleton that registers the device with the server off the calling thread. A
 * background task sends a DeviceInfoRequest built from this device's DeviceInfo. When the response
 * code is "200", the returned uid is saved to AppSettings, set on the DeviceInfo, and recorded
 * against the current account id. The row is then written to DeviceInfoTable on a second
 * background task, the uid is bound as the push alias, and onComplete runs. Any other code goes to
 * onError with the server's code and message. JSON or cast errors report "service error", and
 * transport failures report the HTTP message.
 */
package com.belvono.help.module.login_register.session;

import android.content.Context;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.DeviceInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.DeviceInfoTable;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.DeviceInfoRequest;
import com.belvono.help.module.push.PushHelper;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class DeviceManager {

	private static DeviceManager instance = null;
	private Context context = null;
	private DeviceInfo deviceInfo = null;

	private DeviceManager(Context context) {
		this.deviceInfo = new DeviceInfo(context);
	}

	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager(JHDApp.getAppContext());
		}
		return instance;
	}

	/**
	 * Fire-and-forget registration: both callback methods are empty, so success and errors are
	 * dropped.
	 */
	public void registerDeviceDefault() {
		registerDevice(new DeviceCallback() {

			@Override
			public void onError(String code, String msg) {
			}

			@Override
			public void onComplete() {
			}
		});
	}

	public void registerDevice(final DeviceCallback callback) {
		new BackgroundTask() {

			@Override
			public void runResult() {
				requestDeviceUid(callback);
			}

		}.startTask();
	}

	private void requestDeviceUid(final DeviceCallback callback) {
		DeviceInfoRequest request = new DeviceInfoRequest(new HttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Result_Http_Entity result = new Gson().fromJson(response.result, Result_Http_Entity.class);
					// The code is compared as a string. A missing code throws
					// NullPointerException, which the catch below reports as a service error.
					if (result.getCode().equals("200")) {
						String deviceUid = (String) result.getData();
						LogUtils.logDebug("jsy deviceUid = " + deviceUid);
						saveDeviceUid(deviceUid);
						// The table row is keyed by this uid.
						deviceInfo.setDevice_uid(deviceUid);
						// Records which account the uid was issued for ("" when logged out: readers then match no account).
						String accountId = LoginManager.getInstance().getUserId();
						// getCurrentUser never returns null, but accountId can be null when no
						// user is saved, which is why null is mapped here.
						AppSettings.setLastAccountForDeviceUid(accountId == null ? "" : accountId);
						new BackgroundTask() {
							@Override
							public void runResult() {
								// The table write runs on its own task, so onComplete below can
								// fire before the row is stored.
								new DeviceInfoTable().update(deviceInfo);
							}

						}.startTask();
						// startDeviceService reads the uid back from AppSettings, so it must come
						// after saveDeviceUid or it would bind a stale alias.
						startDeviceService();
						callback.onComplete();
					} else {
						callback.onError(result.getCode(), result.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse failures carry no server code, only a fixed message.
					callback.onError("", "service error");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError("", msg);
			}

			@Override
			public void onStart3() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

		}, deviceInfo);
		request.send(request.requestType);
	}

	private void startDeviceService() {
		PushHelper.bindAlias(JHDApp.getAppContext(), AppSettings.getDeviceUid());
	}

	public void saveDeviceUid(String deviceUid) {
		AppSettings.setDeviceUid(deviceUid);
	}

	public String getDeviceUid() {
		return AppSettings.getDeviceUid();
	}

	public interface DeviceCallback {
		public void onComplete();

		public void onError(String code, String msg);
	}

}
