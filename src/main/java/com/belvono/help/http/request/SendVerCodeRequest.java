/*
 * Asks the SMS service to send a verification code to a mobile number for a given domain.
 * getBizParam adds the device uid from DeviceManager and nests the three values under
 * request.rawRequest. It stores the inner holder's string in params under request and returns the
 * wrapper. The hooks forward to the callback when it is present.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 发送验证码
 * 
 */
public class SendVerCodeRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;
	private String mobile;
	HttpCallback callback;
	String domain;

	public SendVerCodeRequest(HttpCallback callback, String mobile, String domain) {
		super(callback);
		this.mobile = mobile;
		this.callback = callback;
		this.domain = domain;
	}

	@Override
	public String getBizParam() {
		JSONObject requestObj = new JSONObject();
		JSONObject jsonResponse = new JSONObject();

		try {
			// The device uid is fetched again on every call rather than captured in the
			// constructor.
			requestObj.put("deviceUid", DeviceManager.getInstance().getDeviceUid());
			requestObj.put("mobile", mobile);
			requestObj.put("domain", domain);
			
			JSONObject o = new JSONObject();
			o.put("rawRequest", requestObj);
			jsonResponse.put("request", o);
			
			// params receives only the rawRequest holder, without the outer request key that the
			// returned body has.
			this.params.put("request", o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonResponse.toString();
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

	@Override
	protected String getApiName() {
		return "mq.sms.sendVerCode";
	}

}
