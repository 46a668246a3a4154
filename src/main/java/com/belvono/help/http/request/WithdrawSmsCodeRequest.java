/*
 * Requests an SMS code for a withdrawal to a mobile number. The body is a flat JSON object holding
 * only mobile_phone, and nothing is written to params. The lifecycle hooks forward to the callback
 * when it is set.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现验证码
 */
public class WithdrawSmsCodeRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;

	/**
	 * The number is stored as given; a null mobilePhone leaves the key out of the body, because
	 * org.json's put removes the key for a null value.
	 */
	private String mobilePhone;

	HttpCallback callback;

	public WithdrawSmsCodeRequest(HttpCallback callback, String mobilePhone,String sign) {
		super(callback);
		this.mobilePhone = mobilePhone;
		this.callback = callback;
	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();
		try {
			// org.json's put declares a checked JSONException that must be caught; if it occurs,
			// the body is returned as an empty object.
			jsonResponse.put("mobile_phone", mobilePhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResponse.toString();
	}

	@Override
	public String getApiName() {
		return "/pay/transaction/withdraw_smscode";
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
