/*
 * Recovers a forgotten password by account, verification code and new password, sent as a PUT.
 * Both the params entry and the returned body use the key reqFindPasswordCommands around a
 * rawRequest object. params gets the plain toString form rather than a field-sorted one.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class FindPasswordRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.put;
	HttpCallback callback;

	/**
	 * account, verCode and password go to the server exactly as passed, with no checks in this
	 * class.
	 */
	String account; // 用户号
	String verCode; // 验证码
	String password; // 密码

	public FindPasswordRequest(HttpCallback callback, String account, String verCode, String password) {
		super(callback);
		this.callback = callback;
		this.account = account;
		this.verCode = verCode;
		this.password = password;

	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();
		JSONObject requestObj = new JSONObject();
		// Any exception is printed and swallowed, and the method still returns whatever JSON was
		// built, possibly an empty object.
		try {

			requestObj.put("account", account);
			requestObj.put("verCode", verCode);
			requestObj.put("password", password);

			JSONObject commandObj = new JSONObject();
			commandObj.put("rawRequest", requestObj);
			this.params.put("reqFindPasswordCommands", commandObj.toString());
			jsonResponse.put("reqFindPasswordCommands", commandObj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonResponse.toString();
	}

	@Override
	public String getApiName() {
		return "mq.user.password.find";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if (callback != null) {
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure2(HttpException error, String msg) {
		if (callback != null) {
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
