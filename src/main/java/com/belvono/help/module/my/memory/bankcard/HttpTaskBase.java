/*
 * Sends an account query for the given id with this object as its callback. Every callback here is
 * empty, so any use of the response comes from subclasses overriding them.
 */
package com.belvono.help.module.my.memory.bankcard;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.AccountQueryRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class HttpTaskBase implements HttpCallback {
	
	AccountQueryRequest request;

	public void execute(String accountId) {		
	    request = new AccountQueryRequest(this, accountId);
		request.send(request.requestType);
	}

	@Override
	public void onStart3() {
		
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> jsonStr) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		
	}

}
