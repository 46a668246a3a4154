/*
 * Builds the logout call. getBizParam pairs the session's access token with the given user's
 * device UID, wraps them as "rawRequest" under "request", and returns that body; it also stores
 * the wrapper's string in the inherited params map under "request". The token is read from
 * LoginManager when the body is built, not taken from the user object, so the session must still
 * hold it when getBizParam runs. Lifecycle hooks forward to the callback when it is non-null.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.User;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class LogoutRequest extends AbstractHttpRequest {
	private User user;
	public HttpConstants.HttpRequestType method = HttpConstants.HttpRequestType.delete;
	HttpCallback callback;

	public LogoutRequest(HttpCallback callback, User user) {
		super(callback);
		this.callback = callback;
		this.user = user;
	}

	@Override
	public String getBizParam() {
		JSONObject jobj = new JSONObject();

		try {

			JSONObject rawjobj=new JSONObject();
			rawjobj.put("accessToken",LoginManager.getInstance().getAccessToken());
			// A null user throws inside the try block and is only printed, so neither params nor
			// jobj gets an entry and the body is "{}".
			rawjobj.put("deviceUid", user.getDeviceUid());

			JSONObject request=new JSONObject();
			request.put("rawRequest",rawjobj);
			this.params.put("request",request.toString());
			jobj.put("request", request);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	@Override
	public String getApiName() {
		return "mq.user.logout";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> arg0) {
		if (callback != null)
			callback.onSuccess(arg0);
	}

	@Override
	public void onFailure2(HttpException arg0, String arg1) {
		if (callback != null)
			callback.onFailure(arg0, arg1);
	}

	@Override
	public void onStart2() {
		if (callback != null)
			callback.onStart3();
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if (callback != null)
			callback.onLoading(total, current, isUploading);
	}

}
