/*
 * Builds a query for one account: getBizParam returns a JSON body holding only accountId and also
 * stores the same value in the inherited params map, and getApiName names the operation. The four
 * on*2 hooks pass start, progress, success and failure straight to the caller's callback, and do
 * nothing when it is null.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 账号查询
 * 
 */
public class AccountQueryRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;
	HttpCallback callback;
	String accountId;

	public AccountQueryRequest(HttpCallback callback, String accountId) {
		super(callback);
		this.callback = callback;
		this.accountId = accountId;
	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();

		jsonResponse.put("accountId", accountId);

		// Because params is filled here, the map only holds accountId after getBizParam has run,
		// and each call overwrites the same key.
		this.params.put("accountId", accountId);
		return jsonResponse.toString();
	}

	@Override
	public String getApiName() {
		return "finance.acccount.query";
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
