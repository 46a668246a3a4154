/*
 * Resets the finance account password with a verification code. getBizParam combines the new login
 * password and code with the current user's account id and mobile phone into command.rawRequest.
 * It stores a field-sorted string of the command in params and returns the wrapped JSON. Besides
 * the usual hooks, the class overrides onResponse, which runs the superclass handling first and
 * then also hands the response to the callback.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 忘记密码
 * 
 */
public class FindAccountPasswordRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.put;
	HttpCallback callback;

	String loginPwd; // 登录密码
	String verCode; // 验证码

	public FindAccountPasswordRequest(HttpCallback callback, String loginPwd, String verCode) {
		super(callback);
		this.callback = callback;
		this.verCode = verCode;
		this.loginPwd = loginPwd;
	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();
		JSONObject requestObj = new JSONObject();

		requestObj.put("loginPwd", loginPwd);
		requestObj.put("verCode", verCode);
		// Both values are read from LoginManager's current user at build time, so the user must be
		// logged in before this request is built.
		requestObj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
		requestObj.put("mobilePhone", LoginManager.getInstance().getCurrentUser().getMobilePhone());

		JSONObject commandObj = new JSONObject();
		commandObj.put("rawRequest", requestObj);

		jsonResponse.put("command", commandObj);
		// SortField fixes the key order of the string placed in params, independent of insertion
		// order; the returned body uses the plain toString form instead.
		String sign = JSONObject.toJSONString(commandObj, SerializerFeature.SortField);
		this.params.put("command", sign);

		return jsonResponse.toString();
	}

	@Override
	public void onResponse(ResponseInfo<String> responseInfo) {
		super.onResponse(responseInfo);
		if (callback != null) {
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public String getApiName() {
		return "finance.acccount.pwd.find";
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
