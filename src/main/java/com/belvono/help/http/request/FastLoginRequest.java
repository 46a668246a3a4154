/*
 * Serialises a User with Gson as the body of a fast-login call. The only constructor is protected
 * and passes a null callback to the superclass. The callback, user, loginType and deviceUid fields
 * are never set in this class, so they stay null or zero until assigned from elsewhere in the
 * package. Every lifecycle hook checks the callback for null before forwarding.
 */
package com.belvono.help.http.request;

import com.google.gson.Gson;
import com.belvono.help.beans.User;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginRequest extends AbstractHttpRequest{

	String deviceUid;
	User user;
	int loginType;
	HttpCallback callback;

	protected FastLoginRequest() {
		super((HttpCallback) null);
	}

	@Override
	public String getBizParam() {
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("login_type", loginType);
			requestObj.put("device_uid", deviceUid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The returned body is the whole user object as JSON; a null user yields the string null.
		return new Gson().toJson(user);
	}
	
	
	@Override
	public String getApiName() {
		return "/user/fast_login";
	}
	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if (callback != null){
			callback.onSuccess(responseInfo);
		}
	}
	@Override
	public void onFailure2(HttpException error, String msg) {
		if (callback != null){
			callback.onFailure(error, msg);
		}
	}

	@Override
	public void onStart2() {
		if (callback != null) {
			callback.onStart3();
		}
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if (callback != null) {
			callback.onLoading(total, current, isUploading);
		}
	}

}
