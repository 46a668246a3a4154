/*
 * Session singleton, created lazily with double-checked locking on a volatile field, that keeps
 * login state in preferences. login sends a LoginRequest. On success it stores the tokens, user
 * and login flag, writes the account row, starts IM login and settings syncs, and then registers
 * the device. checkToken asks the server whether the stored access token is still valid on a
 * background task. If it is, it repeats IM login and the syncs; if not, it posts a delayed app
 * message. The logged-in state is only the AppSettings flag, and the user is cached in memory with
 * the "user_save" JSON as a fallback.
 */
package com.belvono.help.module.login_register.session;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.LoginInformation;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.DefaultAvatarRequest;
import com.belvono.help.http.request.LoginRequest;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.location.InviteStatusLoader;
import com.belvono.help.module.my.set.NotifySettings;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginManager {

	private static volatile LoginManager instance = null;
	/**
	 * Static but only assigned when getInstance creates the instance. The static IM-status helpers
	 * use the app context directly, so they work even before the instance exists.
	 */
	private static Context context = null;
	private User currentUser = null;

	private LoginManager(Context context) {
		LoginManager.context = context;
	}

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager(JHDApp.getAppContext());
				}
			}
		}

		return instance;
	}

	/**
	 * callback may be null; every use below checks for that.
	 */
	public void login(String account, String code, final LoginCallback callback) {
		LoginRequest request = new LoginRequest(account, code, new HttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Gson gson = new Gson();
				Result_Http_Entity result = null;
				try {
					result = gson.fromJson(response.result, Result_Http_Entity.class);
				} catch (Exception e1) {
					e1.printStackTrace();
					if (callback != null)
						callback.onError("server error");
					return;
				}
				// Errors while saving or starting IM are only printed. Device registration and the
				// caller's onSuccess still run afterwards.
				if (result.isSuccess()) {
					try {
						LoginInformation object = gson.fromJson(gson.toJson(result.getData()), LoginInformation.class);
						saveLoginInfo(object);
						afterLogin(object);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after saveLoginInfo has set the current user, so DeviceManager records
					// this login's account id against the uid.
					DeviceManager.getInstance().registerDeviceDefault();
				}
				// The result is delivered even when isSuccess is false, so callers must check it
				// themselves.
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (callback != null)
					callback.onError(msg);
			}

			@Override
			public void onStart3() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}
		});
		request.send(request.method);
	}

	private void afterLogin(LoginInformation loginInfo) {
		new InviteStatusLoader(JHDApp.getAppContext()).requestInviteStatus();
		ImService im = ImService.getInstance();
		im.login2(loginInfo.getUser().getId(), loginInfo.getImToken());

		NotifySettings.syncFromServer();
	}

	/**
	 * The steps run in order, so if parsing accountId as a long fails, the tokens, user and login
	 * flag are already written. For example, accountId "1024" is stored as the Long 1024.
	 */
	private void saveLoginInfo(LoginInformation loginInfo) {
		if (loginInfo != null) {
			PreferenceHelper.putValue(context, "access_token", loginInfo.getAccessToken());
			PreferenceHelper.putValue(context, "IM_TOKEN", loginInfo.getImToken());
			setCurrentUser(loginInfo.getUser());
			AppSettings.setLoginSuccess(true);
			PreferenceHelper.putValue(context, "login_user_id", Long.parseLong(loginInfo.getUser().accountId));
			new BackgroundTask() {

				@Override
				public void runResult() {
					new AccountInfo_Table().update(loginInfo.getAccountInfo());
				}

			}.startTask();
		}
	}

	/**
	 * Returns null if no token was ever stored. After logout it returns the cleared value.
	 */
	public String getImToken() {
		return (String) PreferenceHelper.getValue(context, "IM_TOKEN", null);
	}

	public String getUserId() {
		return getCurrentUser().accountId;
	}

	/**
	 * All work runs on a background task. Network or JSON exceptions are only printed, and no
	 * message is posted. The token is valid only when the "data" field's text equals "true".
	 * Otherwise code "12000001" posts app message 9 and any other code posts 5, both after 2000
	 * ms.
	 */
	public void checkToken() {
		new BackgroundTask() {

			@Override
			public void runResult() {
				try {
					String token = getInstance().getAccessToken();
					JSONObject obj = new JSONObject();
					obj.put("accessToken", token);
					HashMap<String, Object> localParams = new HashMap<String, Object>();
					localParams.put("accessToken", token);
					String signParam = ServerApi.buildSignedParams("mq.user.accessToken.refresh", localParams);
					String ret = ServerApi.getInstance(JHDApp.getAppContext()).sendRequest("GET", obj.toString(), signParam, false);
					LogUtils.logDebug("jsy  delayStartActivity  token失效 ret = " + ret);
					JSONObject retObj = new JSONObject(ret);
					if (retObj.optString("data").equals("true")) {
						// Even with a valid token, IM login is repeated only while the login flag
						// is set.
						if (isLoggedIn()) {
							ImService im = ImService.getInstance();
							im.login2(getUserId(), getImToken());
						}
						checkPendingStatus();
						NotifyHandler.getInstance().syncOfflineMessages();
						NotifySettings.syncFromServer();
						LogUtils.logDebug("checkToken          登录环信");
					} else {
						LogUtils.logDebug("checkToken          退出登录");
						if (retObj.optString("code").equals("12000001")) {
							JHDApp.getInstance().sendDelayedMessage(9, 2000);
						} else
							JHDApp.getInstance().sendDelayedMessage(5, 2000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.startTask();
	}
	
	/**
	 * Sends a DefaultAvatarRequest for the current user's id. When the response succeeds and
	 * "data" is boolean true, app message 18 is posted after 2000 ms. Failures are ignored, and a
	 * non-boolean "data" throws inside the try and is only printed.
	 */
	public void checkPendingStatus()
	{
		new BackgroundTask() {

			@Override
			public void runResult() {
				DefaultAvatarRequest request = new DefaultAvatarRequest(new HttpCallback() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Result_Http_Entity result = new Gson().fromJson(response.result, Result_Http_Entity.class);
						try {
							if (result.isSuccess()) {
								JSONObject jso = new JSONObject(response.result);
								if (jso.getBoolean("data")) {
									JHDApp.getInstance().sendDelayedMessage(18, 2000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart3() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, LoginManager.getInstance().getCurrentUser().getId());
				request.send(request.requestType);
			}
			
		}.startTask();
		
	}

	/**
	 * The concatenation turns whatever the helper returns into a String.
	 */
	public String getAccessToken() {
		return "" + PreferenceHelper.getValue(context, "access_token", "");
	}

	/**
	 * Without an in-memory user, this parses the saved JSON on each call and does not cache the
	 * result. If parsing yields null, a blank User is returned, so callers never get null but its
	 * fields may be null.
	 */
	public User getCurrentUser() {
		if (currentUser != null) {
			return currentUser;
		} else {
			User user = JSON.parseObject("" + PreferenceHelper.getValue(context, "user_save", ""), User.class);
			if (user == null) {
				user = new User();
			}
			return user;
		}
	}

	/**
	 * user must not be null, because its phone number is read right after the JSON is saved.
	 */
	public void setCurrentUser(User user) {
		currentUser = user;
		PreferenceHelper.putValue(context, "user_save", JSON.toJSONString(user));
		PreferenceHelper.putValue(context, "CURRENT_LOGIN_PHONE_NUMBER", user.getMobilePhone());
	}

	/**
	 * Clears the in-memory user, tokens, saved user JSON and login flag, and deletes the account
	 * row on a background task. The device uid and IM status flag are left untouched.
	 */
	public void logout() {
		currentUser = null;
		PreferenceHelper.putValue(context, "access_token", "");
		PreferenceHelper.putValue(context, "IM_TOKEN", "");
		PreferenceHelper.putValue(context, "user_save", "");
		AppSettings.setLoginSuccess(false);
		PreferenceHelper.putValue(context, "login_user_id", "");
		new BackgroundTask() {

			@Override
			public void runResult() {
				new AccountInfo_Table().deleteLoginInfoForID();
			}

		}.startTask();
	}

	/**
	 * Reads only the stored flag. It does not check that a token exists or is still valid.
	 */
	public static boolean isLoggedIn() {
		return AppSettings.isLoginSuccess();
	}

	public static final void startCommonService(Context context) {
		Intent intent = new Intent(context, CommonService.class);
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 5);
		context.startService(intent);
	}

	/**
	 * The default is false when the key has never been written.
	 */
	public static boolean isImSuccess() {
		return (Boolean) PreferenceHelper.getValue(JHDApp.getAppContext(), "IM_SUCCESS_STATUS", false);
	}

	public static void setImSuccess(boolean status) {
		PreferenceHelper.putValue(JHDApp.getAppContext(), "IM_SUCCESS_STATUS", status);
	}

	public interface LoginCallback {
		public void onSuccess(Result_Http_Entity result);

		public void onError(String error);
	}

}
