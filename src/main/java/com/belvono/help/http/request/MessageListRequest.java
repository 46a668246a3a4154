/*
 * Requests one page of the user's messages. The constructor fixes the query in the inherited
 * urlSuffix, getBizParam supplies an empty string, and only success and failure reach the
 * callback.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class MessageListRequest extends AbstractHttpRequest {
	private HttpCallback callback;
	
	public MessageListRequest(HttpCallback callback,int since) {
		super(callback);
		this.callback=callback;
		// The page size is fixed at 10 and since is set only here. For example, since=0 gives
		// "&size=10&since=0", and a later page needs a new instance.
		urlSuffix="&size=10&since="+since;
	}
	
	@Override
	public String getBizParam() {
		return "";
	}

	@Override
	public String getApiName() {
		return "/comment/my_message/get_list";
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
