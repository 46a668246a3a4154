/*
 * Fetches a user's info by id. The constructor fixes the query in the inherited urlSuffix,
 * getBizParam supplies an empty string, and only success and failure reach the callback.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class UserInfoRequest extends AbstractHttpRequest {
	
	private HttpCallback callback;
	
	public UserInfoRequest(HttpCallback callback,String user_id) {
		super(callback);
		this.callback=callback;
		// The id is appended as given: "15" yields "&user_id=15", and a null id yields
		// "&user_id=null".
		urlSuffix="&user_id="+user_id;
	}
	
	@Override
	public String getBizParam() {
		return "";
	}

	@Override
	public String getApiName() {
		return "/user/get_info";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> arg0) {
		if(callback!=null)
			callback.onSuccess(arg0);
	}

	@Override
	public void onFailure2(HttpException arg0, String arg1) {
		if(callback!=null)
			callback.onFailure(arg0, arg1);
	}

	@Override
	public void onStart2() {
		
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		
	}

}
