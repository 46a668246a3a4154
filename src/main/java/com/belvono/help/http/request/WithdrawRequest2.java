/*
 * Posts a fast withdrawal of an amount to a third-party account for the logged-in user.
 * getBizParam places thirdAccountId, amount and the current account id in command.rawRequest. It
 * stores a field-sorted string of the command in params and returns the command wrapped in an
 * outer object. The lifecycle hooks forward to the callback when it is present.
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
 * 提现请求
 * 
 */
public class WithdrawRequest2 extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;
	HttpCallback callback;
	
	String thirdAccountId; // 第三方账户id
	/**
	 * The amount is sent as a JSON number exactly as given, with no range check or unit conversion
	 * in this class.
	 */
	int amount;  // 提现金额
	
	public WithdrawRequest2(HttpCallback callback, String thirdAccountId, int amount) {
		super(callback);
		this.callback = callback;
		this.amount = amount;
		this.thirdAccountId = thirdAccountId;
	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();
		// Any exception while building is printed and swallowed. The returned body may then be an
		// empty object, and params may lack command.
		try {
			JSONObject requestObj = new JSONObject();
					
			requestObj.put("thirdAccountId", thirdAccountId);
			requestObj.put("amount", amount);
			requestObj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
			
			JSONObject commandObj = new JSONObject();
			commandObj.put("rawRequest", requestObj);
			
			jsonResponse.put("command", commandObj);
			
			String sign = JSONObject.toJSONString(commandObj, SerializerFeature.SortField);
			this.params.put("command", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonResponse.toString();
	}

	@Override
	public String getApiName() {
		return "finance.withdraw.fast";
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
